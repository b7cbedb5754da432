/*
 * Pairs a token count with its price in money type T.
 */
package ai.grazie.model.llm.bdg

import ai.grazie.utils.mpp.money.Money

public data class LLMBudget<T : Money<T>>(public val price: T, public val tokens: Int)
