/*
 * Encodes V2 commit-message parameters as a JSON object and wraps them in TaskCallData under the
 * vcs-generate-commit-message-v2 name.
 */
package ai.grazie.gen.tasks.vcs.generateCommitMessage

import ai.grazie.model.task.TaskCallData
import ai.grazie.model.task.id.TaskName
import ai.grazie.model.task.id.TaskNameDescriptor
import ai.grazie.utils.data.asDataHolder
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject

object VcsGenerateCommitMessageV2TaskDescriptor : TaskNameDescriptor {
    /**
     * The name stored in each TaskCallData is what separates this task from the
     * vcs-generate-commit-message one.
     */
    override val name: TaskName = TaskName("vcs-generate-commit-message-v2")

    fun createCallData(parameters: VcsGenerateCommitMessageV2TaskParams): TaskCallData {
        val data = Json.encodeToJsonElement(VcsGenerateCommitMessageV2TaskParams.serializer(), parameters)
        check(data is JsonObject) { "Serialized `VcsGenerateCommitMessageV2TaskParams` is not a JsonObject" }

        return TaskCallData(name, data.asDataHolder())
    }
}
