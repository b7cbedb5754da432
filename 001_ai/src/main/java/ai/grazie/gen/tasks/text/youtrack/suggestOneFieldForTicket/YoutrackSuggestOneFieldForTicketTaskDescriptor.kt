/*
 * Names an experimental task and builds its call data by serializing the parameters to JSON,
 * checking that the result is an object, and pairing it with the task name.
 */
package ai.grazie.gen.tasks.text.youtrack.suggestOneFieldForTicket

import ai.grazie.model.task.TaskCallData
import ai.grazie.model.task.annotation.ExperimentalTask
import ai.grazie.model.task.id.TaskName
import ai.grazie.model.task.id.TaskNameDescriptor
import ai.grazie.utils.data.asDataHolder
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject

@ExperimentalTask
object YoutrackSuggestOneFieldForTicketTaskDescriptor : TaskNameDescriptor {
    override val name = TaskName("youtrack-suggest-one-field-for-ticket")

    fun createCallData(parameters: YoutrackSuggestOneFieldForTicketTaskParams): TaskCallData {
        val jsonElement = Json.encodeToJsonElement(YoutrackSuggestOneFieldForTicketTaskParams.serializer(), parameters)
        // Only a JSON object is wrapped as the data holder; any other shape fails here with an
        // IllegalStateException.
        check(jsonElement is JsonObject) { "Serialized `YoutrackSuggestOneFieldForTicketTaskParams` is not a JsonObject" }
        return TaskCallData(name, jsonElement.asDataHolder())
    }
}
