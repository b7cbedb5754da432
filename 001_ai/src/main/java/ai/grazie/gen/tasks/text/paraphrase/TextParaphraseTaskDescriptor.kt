/*
 * Builds the call data for the text-paraphrase task: createCallData encodes the params to JSON
 * with their generated serializer and sends the resulting object under this descriptor's fixed
 * name.
 */
package ai.grazie.gen.tasks.text.paraphrase

import ai.grazie.model.task.TaskCallData
import ai.grazie.model.task.id.TaskName
import ai.grazie.model.task.id.TaskNameDescriptor
import ai.grazie.utils.data.asDataHolder
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

object TextParaphraseTaskDescriptor : TaskNameDescriptor {
    override val name: TaskName = TaskName("text-paraphrase")

    fun createCallData(parameters: TextParaphraseTaskParams): TaskCallData {
        val jsonElement: JsonElement = Json.encodeToJsonElement(TextParaphraseTaskParams.serializer(), parameters)
        // Any non-object encoding fails here with IllegalStateException, so asDataHolder is only
        // called on a JsonObject.
        check(jsonElement is JsonObject) { "Serialized `TextParaphraseTaskParams` is not a JsonObject" }
        return TaskCallData(
            name = name,
            data = jsonElement.asDataHolder()
        )
    }
}
