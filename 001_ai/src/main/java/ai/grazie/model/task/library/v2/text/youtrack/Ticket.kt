/*
 * Serializable summary-and-description pair; as a data class it compares by value.
 */
package ai.grazie.model.task.library.v2.text.youtrack

import kotlinx.serialization.Serializable

@Serializable
data class Ticket(val summary: String, val description: String) {
    companion object
}
