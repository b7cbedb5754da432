/*
 * Builds the call data for the task named "text-improve-youtrack-article-fix": the params object
 * is encoded to JSON with kotlinx serialization and wrapped, together with the task name, in a
 * TaskCallData.
 */
package ai.grazie.gen.tasks.text.youtrack.improve.fixArticleComment

import ai.grazie.model.task.TaskCallData
import ai.grazie.model.task.id.TaskName
import ai.grazie.model.task.id.TaskNameDescriptor
import ai.grazie.utils.data.asDataHolder
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

object TextImproveYoutrackArticleFixTaskDescriptor : TaskNameDescriptor {
    override val name: TaskName = TaskName("text-improve-youtrack-article-fix")

    fun createCallData(parameters: TextImproveYoutrackArticleFixTaskParams): TaskCallData {
        val jsonElement: JsonElement = Json.encodeToJsonElement(TextImproveYoutrackArticleFixTaskParams.serializer(), parameters)
        // If the encoded params are not a JSON object, check throws IllegalStateException.
        // Otherwise the smart cast to JsonObject lets asDataHolder be called on the next line.
        check(jsonElement is JsonObject) { "Serialized `TextImproveYoutrackArticleFixTaskParams` is not a JsonObject" }
        return TaskCallData(name, jsonElement.asDataHolder())
    }
}
