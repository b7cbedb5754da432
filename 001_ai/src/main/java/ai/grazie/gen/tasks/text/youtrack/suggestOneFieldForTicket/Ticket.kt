/*
 * Holds a ticket's summary and description as a kotlinx-serializable value.
 */
package ai.grazie.gen.tasks.text.youtrack.suggestOneFieldForTicket

import kotlinx.serialization.Serializable

@Serializable
data class Ticket(
    val summary: String,
    val description: String
)
