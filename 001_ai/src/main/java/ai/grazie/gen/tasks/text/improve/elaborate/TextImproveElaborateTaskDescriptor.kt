/*
 * Builds the call data for the text-improve-elaborate task by encoding its parameters as JSON and
 * pairing them with this descriptor's task name.
 */
package ai.grazie.gen.tasks.text.improve.elaborate

import ai.grazie.model.task.TaskCallData
import ai.grazie.model.task.id.TaskName
import ai.grazie.model.task.id.TaskNameDescriptor
import ai.grazie.utils.data.asDataHolder
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject

object TextImproveElaborateTaskDescriptor : TaskNameDescriptor {
    override val name: TaskName = TaskName("text-improve-elaborate")

    fun createCallData(parameters: TextImproveElaborateTaskParams): TaskCallData {
        val serializedParams = Json.encodeToJsonElement(TextImproveElaborateTaskParams.serializer(), parameters)
        // The check throws IllegalStateException if encoding yields anything other than a JSON
        // object, because only an object is turned into the data holder.
        check(serializedParams is JsonObject) { "Serialized `TextImproveElaborateTaskParams` is not a JsonObject" }
        return TaskCallData(name, serializedParams.asDataHolder())
    }
}
