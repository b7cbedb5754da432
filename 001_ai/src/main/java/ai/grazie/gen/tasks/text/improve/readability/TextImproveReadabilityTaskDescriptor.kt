/*
 * Turns readability params into call data for the task named text-improve-readability by
 * serializing them to JSON and pairing the result with that name.
 */
package ai.grazie.gen.tasks.text.improve.readability

import ai.grazie.model.task.TaskCallData
import ai.grazie.model.task.id.TaskName
import ai.grazie.model.task.id.TaskNameDescriptor
import ai.grazie.utils.data.asDataHolder
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject

object TextImproveReadabilityTaskDescriptor : TaskNameDescriptor {
    override val name: TaskName = TaskName("text-improve-readability")

    fun createCallData(parameters: TextImproveReadabilityTaskParams): TaskCallData {
        val jsonElement = Json.encodeToJsonElement(TextImproveReadabilityTaskParams.serializer(), parameters)
        // Only a JsonObject can go on to asDataHolder, so any other encoded shape makes check
        // throw IllegalStateException.
        check(jsonElement is JsonObject) { "Serialized `TextImproveReadabilityTaskParams` is not a JsonObject" }
        return TaskCallData(
            name,
            jsonElement.asDataHolder()
        )
    }
}
