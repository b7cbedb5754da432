/*
 * Builds call data for the text-translate-youtrack task: the text and lang parameters are encoded
 * to a JSON object and wrapped as the data holder under this task's name.
 */
package ai.grazie.gen.tasks.text.youtrack.translate

import ai.grazie.model.task.TaskCallData
import ai.grazie.model.task.id.TaskName
import ai.grazie.model.task.id.TaskNameDescriptor
import ai.grazie.utils.data.asDataHolder

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject

object TextTranslateYoutrackTaskDescriptor : TaskNameDescriptor {
    override val name: TaskName = TaskName("text-translate-youtrack")

    fun createCallData(parameters: TextTranslateYoutrackTaskParams): TaskCallData {
        val json = Json.encodeToJsonElement(
            serializer = TextTranslateYoutrackTaskParams.serializer(),
            value = parameters,
        )
        // check throws IllegalStateException for a non-object encoding, before any TaskCallData is
        // made.
        check(json is JsonObject) { "Serialized `TextTranslateYoutrackTaskParams` is not a JsonObject" }

        return TaskCallData(name = name, data = json.asDataHolder())
    }
}
