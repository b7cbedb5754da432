/*
 * Serializable record of a device's operating system and architecture strings.
 */
package ai.grazie.gen.tasks.terminal.explainCommand

import kotlinx.serialization.Serializable

@Serializable
data class Device(
    val os: String,
    val architecture: String
)
