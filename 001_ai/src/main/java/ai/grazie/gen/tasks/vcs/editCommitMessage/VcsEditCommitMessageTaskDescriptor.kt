/*
 * Turns the parameters for editing a commit message into task call data by encoding them as a JSON
 * object and pairing them with the task name.
 */
package ai.grazie.gen.tasks.vcs.editCommitMessage

import ai.grazie.model.task.TaskCallData
import ai.grazie.model.task.id.TaskName
import ai.grazie.model.task.id.TaskNameDescriptor
import ai.grazie.utils.data.asDataHolder
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

object VcsEditCommitMessageTaskDescriptor : TaskNameDescriptor {
    override val name = TaskName("vcs-edit-commit-message")

    fun createCallData(parameters: VcsEditCommitMessageTaskParams): TaskCallData {
        val jsonElement: JsonElement = Json.encodeToJsonElement(VcsEditCommitMessageTaskParams.serializer(), parameters)
        // check throws IllegalStateException when the serializer produces anything but a JSON
        // object, so only object-shaped parameters reach asDataHolder.
        check(jsonElement is JsonObject) { "Serialized `VcsEditCommitMessageTaskParams` is not a JsonObject" }
        return TaskCallData(name, jsonElement.asDataHolder())
    }
}
