/*
 * Builds call data for the text-paraphrase-v2 task the same way as the other paraphrase
 * descriptor, but from TextParaphraseV2TaskParams, so the two task names keep separate parameter
 * types.
 */
package ai.grazie.gen.tasks.text.paraphrase

import ai.grazie.model.task.TaskCallData
import ai.grazie.model.task.id.TaskName
import ai.grazie.model.task.id.TaskNameDescriptor
import ai.grazie.utils.data.asDataHolder
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

object TextParaphraseV2TaskDescriptor : TaskNameDescriptor {
    override val name: TaskName = TaskName("text-paraphrase-v2")

    fun createCallData(parameters: TextParaphraseV2TaskParams): TaskCallData {
        val jsonElement: JsonElement = Json.encodeToJsonElement(TextParaphraseV2TaskParams.serializer(), parameters)
        // Throws IllegalStateException unless the params encode to a JSON object, which
        // asDataHolder needs.
        check(jsonElement is JsonObject) { "Serialized `TextParaphraseV2TaskParams` is not a JsonObject" }
        return TaskCallData(
            name = name,
            data = jsonElement.asDataHolder()
        )
    }
}
