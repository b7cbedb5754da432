/*
 * Builds the call data for the "text-improve-shorten" task. The parameters go through the same
 * path as the refine task: they are encoded to JSON, checked to be an object, then wrapped as a
 * data holder.
 */
package ai.grazie.gen.tasks.text.improve.shorten

import ai.grazie.model.task.TaskCallData
import ai.grazie.model.task.id.TaskName
import ai.grazie.model.task.id.TaskNameDescriptor
import ai.grazie.utils.data.asDataHolder
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.encodeToJsonElement

object TextImproveShortenTaskDescriptor : TaskNameDescriptor {
    override val name = TaskName("text-improve-shorten")

    fun createCallData(parameters: TextImproveShortenTaskParams): TaskCallData {
        val serializedParams = Json.encodeToJsonElement(parameters)
        // Throws IllegalStateException if the encoding gives anything but an object, so the data
        // holder only ever wraps keyed fields.
        check(serializedParams is JsonObject) {
            "Serialized `TextImproveShortenTaskParams` is not a JsonObject"
        }
        return TaskCallData(name, serializedParams.asDataHolder())
    }
}
