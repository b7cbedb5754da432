package ai.grazie.gen.tasks.terminal.predictNextCommand

import kotlinx.serialization.Serializable

/**
 * Task 'terminal-predict-next-command' parameters
 */
@Serializable
public data class TerminalPredictNextCommandTaskParams(
    val prefix: String,
    val device: Device,
    val terminal: Terminal,
    val history: History,
)
