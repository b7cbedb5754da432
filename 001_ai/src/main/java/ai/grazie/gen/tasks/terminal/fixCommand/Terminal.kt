package ai.grazie.gen.tasks.terminal.fixCommand

import kotlinx.serialization.Serializable

/** The terminal a command runs in. */
@Serializable
data class Terminal(
    val shell: String? = null,
    val path: String,
    val user: String,
    val userhome: String,
)
