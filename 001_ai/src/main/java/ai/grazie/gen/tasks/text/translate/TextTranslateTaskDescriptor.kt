/*
 * Turns translate parameters into task call data: the default Json encodes them to a JSON element,
 * which must be an object, and that element is wrapped as a data holder under this task's name.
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
public object TextTranslateTaskDescriptor : TaskNameDescriptor {
    override val name: TaskName = TaskName("text-translate")

    public fun createCallData(parameters: TextTranslateTaskParams): TaskCallData {
        val jsonElement: JsonElement = Json.encodeToJsonElement(TextTranslateTaskParams.serializer(), parameters)
        // Throws IllegalStateException if the encoding is not an object, so callers never get call
        // data whose payload is not a JSON object.
        check(jsonElement is JsonObject) { "Serialized `TextTranslateTaskParams` is not a JsonObject" }
        return TaskCallData(
            name,
            jsonElement.asDataHolder(),
        )
    }
}
