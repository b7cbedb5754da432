/*
 * Serializable holder for the device, terminal and command values encoded as this task's
 * parameters.
 */
package ai.grazie.gen.tasks.terminal.fixCommand

import kotlinx.serialization.Serializable

@Serializable
data class TerminalFixCommandTaskParams(
    val device: Device,
    val terminal: Terminal,
    val command: Command,
)
