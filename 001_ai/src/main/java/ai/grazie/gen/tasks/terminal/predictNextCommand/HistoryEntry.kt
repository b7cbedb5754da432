/*
 * Pairs one command string with its output and error strings and an integer code; none has a
 * default, so decoding fails if any field is absent.
 */
package ai.grazie.gen.tasks.terminal.predictNextCommand

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class HistoryEntry(
    @SerialName("command")
    val command: String,
    @SerialName("output")
    val output: String,
    @SerialName("error")
    val error: String,
    @SerialName("code")
    val code: Int,
)
