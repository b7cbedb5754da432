/*
 * Builds the call data for the text-paraphrase-short task by serializing the parameters with the
 * default Json instance and pairing the resulting JSON object with the task name.
 */
package ai.grazie.gen.tasks.text.paraphraseShort

import ai.grazie.model.task.TaskCallData
import ai.grazie.model.task.id.TaskName
import ai.grazie.model.task.id.TaskNameDescriptor
import ai.grazie.utils.data.asDataHolder
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

@Deprecated(message = "Use the `rewrite-selection` task instead.")
public object TextParaphraseShortTaskDescriptor : TaskNameDescriptor {

    override val name: TaskName = TaskName("text-paraphrase-short")

    public fun createCallData(parameters: TextParaphraseShortTaskParams): TaskCallData {
        val jsonElement: JsonElement = Json.encodeToJsonElement(TextParaphraseShortTaskParams.serializer(), parameters)
        // If the serialized form is not an object, check throws IllegalStateException and no call
        // data is returned.
        check(jsonElement is JsonObject) { "Serialized `TextParaphraseShortTaskParams` is not a JsonObject" }
        return TaskCallData(
            name = name,
            data = jsonElement.asDataHolder()
        )
    }
}
