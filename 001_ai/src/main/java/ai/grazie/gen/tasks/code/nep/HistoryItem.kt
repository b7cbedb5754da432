/*
 * Serializable record of one file's change, given as a unified diff.
 */
package ai.grazie.gen.tasks.code.nep

import kotlinx.serialization.Serializable

@Serializable
public data class HistoryItem(
    val filepath: String,
    val unifiedDiff: String
)
