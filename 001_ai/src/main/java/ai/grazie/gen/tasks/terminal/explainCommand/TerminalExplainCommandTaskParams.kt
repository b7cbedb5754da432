package ai.grazie.gen.tasks.terminal.explainCommand

import kotlinx.serialization.Serializable

/** Task 'terminal-explain-command' parameters. */
@Serializable
data class TerminalExplainCommandTaskParams(
    val command: String,
    val device: Device,
    val terminal: Terminal,
    val history: History,
)
