package ai.jetbrains.code.prompt

import kotlinx.serialization.Serializable

/**
 * Represents a message in a prompt.
 * Used both for sending prompts and receiving responses from the model.
 *
 * A Message object consists of:
 *  - role (system, user, assistant or tool)
 *  - content
 */
@Serializable
public sealed interface Message {
    /**
     * Role and content are the only members every message shares; the sealed interface limits
     * implementations to this module.
     */
    public val content: String
    public val role: MessageRole
}
