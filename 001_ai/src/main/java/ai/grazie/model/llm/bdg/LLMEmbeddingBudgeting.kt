/*
 * Estimates the token count and price of embedding input text using the context per-token rate.
 */
package ai.grazie.model.llm.bdg

import ai.grazie.model.llm.bdg.pricing.LLMPerTokenPricing
import ai.grazie.model.llm.tokens.LLMTokenCounter
import ai.grazie.utils.mpp.money.Money

public class LLMEmbeddingBudgeting<T : Money<T>>(
    private val pricing: LLMPerTokenPricing<T>,
    private val counter: LLMTokenCounter
) {
    /**
     * Counts the tokens of the plain string, with no chat parameters involved.
     */
    public suspend fun context(prefix: String): LLMBudget<T> {
        val tokens = counter.count(prefix)
        val price = pricing.context.estimate(tokens)
        return LLMBudget(price, tokens)
    }
}
