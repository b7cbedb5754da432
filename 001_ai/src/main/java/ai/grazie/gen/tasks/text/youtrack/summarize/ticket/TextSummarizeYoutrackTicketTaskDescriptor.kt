/*
 * Builds the call data for the text-summarize-youtrack-ticket task by encoding its parameters to a
 * JSON object and wrapping that object as the data holder.
 */
package ai.grazie.gen.tasks.text.youtrack.summarize.ticket

import ai.grazie.model.task.TaskCallData
import ai.grazie.model.task.id.TaskName
import ai.grazie.model.task.id.TaskNameDescriptor
import ai.grazie.utils.data.asDataHolder

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject

object TextSummarizeYoutrackTicketTaskDescriptor : TaskNameDescriptor {
    override val name: TaskName = TaskName("text-summarize-youtrack-ticket")

    fun createCallData(parameters: TextSummarizeYoutrackTicketTaskParams): TaskCallData {
        val json = Json.encodeToJsonElement(
            serializer = TextSummarizeYoutrackTicketTaskParams.serializer(),
            value = parameters,
        )
        // A non-object encoding throws IllegalStateException here, so the call is never built from
        // a bare JSON value.
        check(json is JsonObject) { "Serialized `TextSummarizeYoutrackTicketTaskParams` is not a JsonObject" }

        return TaskCallData(name = name, data = json.asDataHolder())
    }
}
