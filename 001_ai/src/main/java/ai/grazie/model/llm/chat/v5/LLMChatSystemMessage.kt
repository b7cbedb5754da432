/*
 * Carries system-role chat text, serialized under the name "system_message".
 */
package ai.grazie.model.llm.chat.v5

import ai.grazie.model.llm.chat.LLMChatRole
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("system_message")
public data class LLMChatSystemMessage(
    override val content: String
) : LLMChatMessage() {

    /**
     * Role is fixed here rather than passed in, so every instance reports System.
     */
    override val role: LLMChatRole = LLMChatRole.System
}
