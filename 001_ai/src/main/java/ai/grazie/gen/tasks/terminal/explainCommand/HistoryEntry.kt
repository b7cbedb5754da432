/*
 * Serializable record of one command with its output, error text and integer code.
 */
package ai.grazie.gen.tasks.terminal.explainCommand

import kotlinx.serialization.Serializable

@Serializable
data class HistoryEntry(
    val command: String,
    val output: String,
    val error: String,
    val code: Int
)
