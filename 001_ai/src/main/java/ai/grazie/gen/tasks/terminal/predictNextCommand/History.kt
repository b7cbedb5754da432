/*
 * A serializable wrapper whose entry list is written under the key entries, not propertyEntries.
 */
package ai.grazie.gen.tasks.terminal.predictNextCommand

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class History(
    @SerialName("entries")
    val propertyEntries: List<HistoryEntry>
)
