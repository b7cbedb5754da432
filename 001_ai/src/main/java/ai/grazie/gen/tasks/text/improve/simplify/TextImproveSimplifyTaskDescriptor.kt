/*
 * Builds the call data for the text-improve-simplify task: createCallData encodes the given params
 * with their generated serializer and pairs the resulting JSON object with this descriptor's fixed
 * name.
 */
package ai.grazie.gen.tasks.text.improve.simplify

import ai.grazie.model.task.TaskCallData
import ai.grazie.model.task.id.TaskName
import ai.grazie.model.task.id.TaskNameDescriptor
import ai.grazie.utils.data.asDataHolder
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

object TextImproveSimplifyTaskDescriptor : TaskNameDescriptor {
    override val name: TaskName = TaskName("text-improve-simplify")

    fun createCallData(parameters: TextImproveSimplifyTaskParams): TaskCallData {
        val jsonElement: JsonElement = Json.encodeToJsonElement(TextImproveSimplifyTaskParams.serializer(), parameters)
        // Throws IllegalStateException when the encoding is not a JSON object, so only a
        // JsonObject ever reaches asDataHolder below.
        check(jsonElement is JsonObject) { "Serialized `TextImproveSimplifyTaskParams` is not a JsonObject" }
        return TaskCallData(
            name = name,
            data = jsonElement.asDataHolder()
        )
    }
}
