package ai.grazie.model.llm.bdg.pricing

import ai.grazie.utils.mpp.money.Money

/** The price of a token of the context and of the generation. */
class LLMPerTokenPricing<T : Money<T>>(val context: PerToken<T>, val generation: PerToken<T>) {
    /** A price per token. */
    class PerToken<T : Money<T>>(val price: T) {
        /** The price of [tokens] tokens. */
        fun estimate(tokens: Int): T {
            // Money adds but does not multiply: add the price doubled for each set bit of the count.
            var result = price.zero
            var addend = price
            var rest = tokens
            // For 5 tokens (binary 101), result is price + 4·price while addend doubles through
            // price, 2·price, 4·price. A count of zero or less returns zero.
            while (rest > 0) {
                if (rest and 1 == 1) result += addend
                addend += addend
                rest = rest shr 1
            }
            return result
        }
    }
}
