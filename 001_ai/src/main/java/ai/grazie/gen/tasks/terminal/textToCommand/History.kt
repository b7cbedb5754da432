/*
 * Serializable wrapper for a mutable list of history entries, written and read under the name
 * entries.
 */
package ai.grazie.gen.tasks.terminal.textToCommand

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class History(
    @SerialName("entries")
    val propertyEntries: MutableList<HistoryEntry>
)
