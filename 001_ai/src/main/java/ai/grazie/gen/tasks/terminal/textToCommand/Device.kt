/*
 * Serializable pair of operating system and architecture strings describing a device.
 */
package ai.grazie.gen.tasks.terminal.textToCommand

import kotlinx.serialization.Serializable

@Serializable
data class Device(
    val os: String,
    val architecture: String,
)
