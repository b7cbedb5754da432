/*
 * Builds call data for the "text-change-tone-confident" task: createCallData encodes a
 * TextChangeToneConfidentTaskParams with the default Json instance and wraps the resulting object,
 * with the task name, in a TaskCallData.
 */
package ai.grazie.gen.tasks.text.changeTone.confident

import ai.grazie.model.task.TaskCallData
import ai.grazie.model.task.id.TaskName
import ai.grazie.model.task.id.TaskNameDescriptor
import ai.grazie.utils.data.asDataHolder
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

object TextChangeToneConfidentTaskDescriptor : TaskNameDescriptor {
    override val name = TaskName("text-change-tone-confident")

    fun createCallData(parameters: TextChangeToneConfidentTaskParams): TaskCallData {
        val jsonElement: JsonElement =
            Json.encodeToJsonElement(TextChangeToneConfidentTaskParams.serializer(), parameters)
        // A non-object encoding makes check throw IllegalStateException, so no call data is
        // returned.
        check(jsonElement is JsonObject) { "Serialized `TextChangeToneConfidentTaskParams` is not a JsonObject" }
        return TaskCallData(name, jsonElement.asDataHolder())
    }
}
