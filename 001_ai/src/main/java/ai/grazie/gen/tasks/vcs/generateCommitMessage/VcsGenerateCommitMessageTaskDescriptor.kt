/*
 * Packs commit-message task parameters into TaskCallData, encoding them as a JSON object that
 * travels under the vcs-generate-commit-message name.
 */
package ai.grazie.gen.tasks.vcs.generateCommitMessage

import ai.grazie.model.task.TaskCallData
import ai.grazie.model.task.id.TaskName
import ai.grazie.model.task.id.TaskNameDescriptor
import ai.grazie.utils.data.asDataHolder
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject

object VcsGenerateCommitMessageTaskDescriptor : TaskNameDescriptor {
    override val name: TaskName = TaskName("vcs-generate-commit-message")

    fun createCallData(parameters: VcsGenerateCommitMessageTaskParams): TaskCallData {
        val data = Json.encodeToJsonElement(VcsGenerateCommitMessageTaskParams.serializer(), parameters)
        // Besides rejecting a non-object encoding with IllegalStateException, this smart-casts
        // data to JsonObject so asDataHolder can be called below.
        check(data is JsonObject) { "Serialized `VcsGenerateCommitMessageTaskParams` is not a JsonObject" }

        return TaskCallData(name, data.asDataHolder())
    }
}
