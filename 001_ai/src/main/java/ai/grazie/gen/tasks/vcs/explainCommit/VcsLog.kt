/*
 * Wraps log entries for kotlinx serialization, where the list is stored under the name entries
 * rather than propertyEntries.
 */
package ai.grazie.gen.tasks.vcs.explainCommit

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class VcsLog(
    @SerialName("entries")
    val propertyEntries: List<LogEntry>
)
