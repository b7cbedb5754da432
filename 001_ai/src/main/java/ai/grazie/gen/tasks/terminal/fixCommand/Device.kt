/*
 * Serializable record holding an operating system value and an architecture value, both as
 * strings.
 */
package ai.grazie.gen.tasks.terminal.fixCommand

import kotlinx.serialization.Serializable

@Serializable
data class Device(
    val os: String,
    val architecture: String,
)
