/*
 * Builds the call payload for summarizing an issue description. createCallData encodes the params
 * into a JSON element and pairs it with the fixed task name declared here.
 */
package ai.grazie.gen.tasks.text.youtrack.summarize.issue

import ai.grazie.model.task.TaskCallData
import ai.grazie.model.task.id.TaskName
import ai.grazie.model.task.id.TaskNameDescriptor
import ai.grazie.utils.data.asDataHolder
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject

public object TextSummarizeYoutrackIssueDescriptionTaskDescriptor : TaskNameDescriptor {
    override val name: TaskName = TaskName("text-summarize-youtrack-issue-description")

    public fun createCallData(parameters: TextSummarizeYoutrackIssueDescriptionTaskParams): TaskCallData {
        val element = Json.encodeToJsonElement(TextSummarizeYoutrackIssueDescriptionTaskParams.serializer(), parameters)

        // Only a JSON object is accepted as the payload; any other element shape throws
        // IllegalStateException before any TaskCallData is created.
        if (element !is JsonObject) {
            error("Serialized `TextSummarizeYoutrackIssueDescriptionTaskParams` is not a JsonObject")
        }

        return TaskCallData(name, element.asDataHolder())
    }
}
