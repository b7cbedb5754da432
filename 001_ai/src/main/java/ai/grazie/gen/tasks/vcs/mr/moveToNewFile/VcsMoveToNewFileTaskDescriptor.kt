/*
 * Builds the call data for the task named vcs-move-to-new-file by serializing its parameters to a
 * JSON object and wrapping that object with the task name.
 */
package ai.grazie.gen.tasks.vcs.mr.moveToNewFile

import ai.grazie.model.task.TaskCallData
import ai.grazie.model.task.id.TaskName
import ai.grazie.model.task.id.TaskNameDescriptor
import ai.grazie.utils.data.asDataHolder
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

object VcsMoveToNewFileTaskDescriptor : TaskNameDescriptor {
    override val name: TaskName = TaskName("vcs-move-to-new-file")

    fun createCallData(parameters: VcsMoveToNewFileTaskParams): TaskCallData {
        val jsonElement: JsonElement = Json.encodeToJsonElement(VcsMoveToNewFileTaskParams.serializer(), parameters)
        // The JSON object is what gets wrapped by asDataHolder, so any other JSON shape fails here
        // with an IllegalStateException.
        check(jsonElement is JsonObject) { "Serialized `VcsMoveToNewFileTaskParams` is not a JsonObject" }
        return TaskCallData(name, jsonElement.asDataHolder())
    }
}
