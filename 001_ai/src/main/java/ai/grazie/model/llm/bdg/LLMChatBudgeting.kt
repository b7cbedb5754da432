/*
 * Turns chat input and streamed output into token counts and prices. The counter supplies the
 * token counts, and separate per-token rates price context and generation.
 */
package ai.grazie.model.llm.bdg

import ai.grazie.model.llm.bdg.pricing.LLMPerTokenPricing
import ai.grazie.model.llm.chat.v5.LLMChat
import ai.grazie.model.llm.data.stream.LLMStreamData
import ai.grazie.model.llm.tokens.LLMTokenCounter
import ai.grazie.utils.attributes.Attributes
import ai.grazie.utils.mpp.money.Money

@Deprecated("Use LLMChatAccountant instead")
public class LLMChatBudgeting<T : Money<T>>(
    private val pricing: LLMPerTokenPricing<T>,
    private val counter: LLMTokenCounter
) {
    /**
     * Counts prompt tokens using the given parameters, then prices them at the context rate.
     */
    public suspend fun context(input: LLMChat, parameters: Attributes = Attributes.Empty): LLMBudget<T> {
        val tokens = counter.countContextTokens(input, parameters)
        val price = pricing.context.estimate(tokens)
        return LLMBudget(price, tokens)
    }

    /**
     * Output tokens are priced through estimate, so they use the generation rate, not the context
     * rate.
     */
    public suspend fun generation(input: LLMStreamData): LLMBudget<T> {
        val tokens = counter.countGenerationTokens(input)
        val price = estimate(tokens)
        return LLMBudget(price, tokens)
    }

    public fun estimate(tokens: Int): T {
        return pricing.generation.estimate(tokens)
    }

    public fun estimateContext(tokens: Int): T {
        return pricing.context.estimate(tokens)
    }
}
