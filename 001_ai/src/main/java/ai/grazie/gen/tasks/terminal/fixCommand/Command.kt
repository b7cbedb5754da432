/*
 * Serializable record of one command string with its output text, error text and integer code.
 */
package ai.grazie.gen.tasks.terminal.fixCommand

import kotlinx.serialization.Serializable

@Serializable
data class Command(
    val command: String,
    val output: String,
    val error: String,
    val code: Int,
)
