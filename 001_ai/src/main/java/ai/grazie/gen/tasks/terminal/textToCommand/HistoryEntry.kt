package ai.grazie.gen.tasks.terminal.textToCommand

import kotlinx.serialization.Serializable

/** A command run earlier in the terminal, with what it printed and its exit code. */
@Serializable
data class HistoryEntry(
    val command: String,
    val output: String,
    val error: String,
    val code: Int,
)
