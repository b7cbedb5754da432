/*
 * Builds the call data for the "text-improve-refine" task. The parameters are encoded to a JSON
 * element with kotlinx serialization, checked to be a JSON object, then wrapped as a data holder
 * beside the task name.
 */
package ai.grazie.gen.tasks.text.improve.refine

import ai.grazie.model.task.TaskCallData
import ai.grazie.model.task.id.TaskName
import ai.grazie.model.task.id.TaskNameDescriptor
import ai.grazie.utils.data.asDataHolder
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.encodeToJsonElement

object TextImproveRefineTaskDescriptor : TaskNameDescriptor {
    override val name = TaskName("text-improve-refine")

    fun createCallData(parameters: TextImproveRefineTaskParams): TaskCallData {
        val serializedParams = Json.encodeToJsonElement(parameters)
        // Throws IllegalStateException if the encoding gives anything but an object, so the data
        // holder only ever wraps keyed fields.
        check(serializedParams is JsonObject) {
            "Serialized `TextImproveRefineTaskParams` is not a JsonObject"
        }
        return TaskCallData(name, serializedParams.asDataHolder())
    }
}
