/*
 * Builds call data for the task named text-improve-natural: the natural params are serialized to
 * JSON and wrapped together with that name.
 */
package ai.grazie.gen.tasks.text.improve.natural

import ai.grazie.model.task.TaskCallData
import ai.grazie.model.task.id.TaskName
import ai.grazie.model.task.id.TaskNameDescriptor
import ai.grazie.utils.data.asDataHolder
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject

object TextImproveNaturalTaskDescriptor : TaskNameDescriptor {
    override val name: TaskName = TaskName("text-improve-natural")

    fun createCallData(parameters: TextImproveNaturalTaskParams): TaskCallData {
        val jsonElement = Json.encodeToJsonElement(TextImproveNaturalTaskParams.serializer(), parameters)
        // The encoder returns a general JsonElement, so a non-object result throws
        // IllegalStateException here before it can reach asDataHolder.
        check(jsonElement is JsonObject) { "Serialized `TextImproveNaturalTaskParams` is not a JsonObject" }
        return TaskCallData(
            name,
            jsonElement.asDataHolder()
        )
    }
}
