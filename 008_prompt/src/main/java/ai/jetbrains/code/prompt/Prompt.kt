/*
 * Holds a serializable prompt: its ordered messages, id, model and parameters, all read-only
 * properties. Prompts are made through PromptBuilder.
 */
package ai.jetbrains.code.prompt

import ai.grazie.model.llm.profile.LLMProfileID
import ai.grazie.model.llm.prompt.LLMPromptID
import kotlinx.serialization.Serializable

@Serializable
data class Prompt(
    val messages: List<Message>,
    val id: LLMPromptID,
    val model: LLMProfileID,
    val params: LLMParams = LLMParams()
) {
    companion object {
        val Empty = Prompt(
            emptyList(),
            id = LLMPromptID(""),
            model = LLMProfileID("")
        )

        fun build(
            model: LLMProfileID,
            id: LLMPromptID,
            params: LLMParams = LLMParams(),
            init: PromptBuilder.() -> Unit
        ): Prompt = PromptBuilder(model, id, params).apply(init).build()

        /**
         * Starts from the given prompt's id, model, params and messages, then appends whatever
         * init adds.
         */
        fun build(prompt: Prompt, init: PromptBuilder.() -> Unit): Prompt =
            PromptBuilder.from(prompt).apply(init).build()
    }
}
