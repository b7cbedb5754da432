package ai.grazie.gen.tasks.text.youtrack.suggestOneFieldForTicket

import kotlinx.serialization.Serializable

/** Task parameters: the ticket, the field to fill and the values it may take. */
@Serializable
data class YoutrackSuggestOneFieldForTicketTaskParams(
    val ticket: Ticket,
    val field: String,
    val values: List<Value>,
)
