/*
 * Turns V2 translate parameters into task call data: the default Json encodes them to a JSON
 * element, which must be an object, and that element is wrapped as a data holder.
 */
package ai.grazie.gen.tasks.text.translate

import ai.grazie.model.task.TaskCallData
import ai.grazie.model.task.id.TaskName
import ai.grazie.model.task.id.TaskNameDescriptor
import ai.grazie.utils.data.asDataHolder
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

@Suppress("EXTENSION_SHADOWED_BY_MEMBER")
public object TextTranslateV2TaskDescriptor : TaskNameDescriptor {
    /**
     * Separate from the text-translate name, so V2 calls are told apart by name as well as by
     * payload.
     */
    override val name: TaskName = TaskName("text-translate-v2")

    public fun createCallData(parameters: TextTranslateV2TaskParams): TaskCallData {
        val jsonElement: JsonElement = Json.encodeToJsonElement(TextTranslateV2TaskParams.serializer(), parameters)
        // Throws IllegalStateException if the encoding is not an object.
        check(jsonElement is JsonObject) { "Serialized `TextTranslateV2TaskParams` is not a JsonObject" }
        return TaskCallData(
            name,
            jsonElement.asDataHolder(),
        )
    }
}
