/*
 * Turns commit-task parameters into TaskCallData: the parameters are encoded to a JSON object and
 * sent under the task's name.
 */
package ai.grazie.gen.tasks.vcs.generateCommit

import ai.grazie.model.task.TaskCallData
import ai.grazie.model.task.id.TaskName
import ai.grazie.model.task.id.TaskNameDescriptor
import ai.grazie.utils.data.asDataHolder
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject

object VcsGenerateCommitTaskDescriptor : TaskNameDescriptor {
    override val name: TaskName = TaskName("vcs-generate-commit")

    fun createCallData(parameters: VcsGenerateCommitTaskParams): TaskCallData {
        val data = Json.encodeToJsonElement(VcsGenerateCommitTaskParams.serializer(), parameters)
        // A class serializer normally yields an object; anything else throws IllegalStateException
        // before any call data is built.
        check(data is JsonObject) { "Serialized `VcsGenerateCommitTaskParams` is not a JsonObject" }

        return TaskCallData(name, data.asDataHolder())
    }
}
