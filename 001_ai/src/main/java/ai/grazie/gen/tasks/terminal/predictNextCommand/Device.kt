/*
 * Holds the operating-system and architecture strings, serialized under the keys os and
 * architecture.
 */
package ai.grazie.gen.tasks.terminal.predictNextCommand

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Device(
    @SerialName("os")
    val os: String,
    @SerialName("architecture")
    val architecture: String,
)
