package ai.grazie.model.llm.tokens

import ai.grazie.model.llm.chat.v5.LLMChat
import ai.grazie.model.llm.data.stream.LLMStreamData
import ai.grazie.utils.attributes.Attributes

/** Counts the tokens of a model's context and generation; the budgeting's caller hands one in for its model. */
interface LLMTokenCounter {
    suspend fun count(text: String): Int
    /**
     * Takes the parameters as well as the chat, so a counter can count what they add.
     */
    suspend fun countContextTokens(input: LLMChat, parameters: Attributes): Int
    suspend fun countGenerationTokens(input: LLMStreamData): Int
}
