/*
 * Serializable wrapper holding an ordered list of command history entries.
 */
package ai.grazie.gen.tasks.terminal.explainCommand

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class History(
    @SerialName("entries")
    val propertyEntries: List<HistoryEntry>
)
