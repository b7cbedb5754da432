/*
 * Builds the call payload for summarizing an article. createCallData encodes the params as JSON,
 * requires the result to be an object, and pairs it with this object's fixed task name.
 */
package ai.grazie.gen.tasks.text.youtrack.summarize.article

import ai.grazie.model.task.TaskCallData
import ai.grazie.model.task.id.TaskName
import ai.grazie.model.task.id.TaskNameDescriptor
import ai.grazie.utils.data.asDataHolder
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject

public object TextSummarizeYoutrackArticleTaskDescriptor : TaskNameDescriptor {
    override val name: TaskName = TaskName("text-summarize-youtrack-article")

    public fun createCallData(parameters: TextSummarizeYoutrackArticleTaskParams): TaskCallData {
        val element = Json.encodeToJsonElement(TextSummarizeYoutrackArticleTaskParams.serializer(), parameters)

        // Only a JSON object is accepted as the payload; any other element shape throws
        // IllegalStateException, and no TaskCallData is built.
        if (element !is JsonObject) {
            error("Serialized `TextSummarizeYoutrackArticleTaskParams` is not a JsonObject")
        }

        return TaskCallData(name, element.asDataHolder())
    }
}
