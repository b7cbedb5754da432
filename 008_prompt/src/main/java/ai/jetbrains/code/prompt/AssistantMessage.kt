/*
 * Holds a serializable reply message whose role is always Assistant, whatever content it carries.
 */
package ai.jetbrains.code.prompt

import kotlinx.serialization.Serializable

@Serializable
internal data class AssistantMessage(
    override val content: String
) : ResponseMessage {
    override val role: MessageRole = MessageRole.Assistant
}
