/*
 * Builds a failure message lazily: the function object keeps the prompt ID, profile, chat and
 * attributes, and formats them only when invoked.
 */
package ai.jetbrains.code.prompt.executor.grazie

import ai.grazie.model.llm.chat.v5.LLMChat
import ai.grazie.model.llm.profile.LLMProfileID
import ai.grazie.model.llm.prompt.LLMPromptID
import ai.grazie.utils.attributes.Attributes

internal class GrazieCodePromptExecutorCallClosure4(
    private val id: LLMPromptID,
    private val profile: LLMProfileID,
    private val chat: LLMChat,
    private val attributes: Attributes
) : () -> String {
    override fun invoke(): String {
        // The text of each value comes from its toString.
        return "Failed to call LLM with $id and profile $profile and $chat and $attributes"
    }
}
