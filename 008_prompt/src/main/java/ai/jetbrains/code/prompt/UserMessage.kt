/*
 * A serializable request message that carries user text, with its role fixed to User.
 */
package ai.jetbrains.code.prompt

import kotlinx.serialization.Serializable

@Serializable
public data class UserMessage(
    override val content: String,
) : RequestMessage {
    override val role: MessageRole = MessageRole.User
}
