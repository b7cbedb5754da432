/*
 * Serializable request message holding system text, with its role fixed to System.
 */
package ai.jetbrains.code.prompt

import kotlinx.serialization.Serializable

@Serializable
data class SystemMessage(
    override val content: String
) : RequestMessage {
    override val role: MessageRole = MessageRole.System
}
