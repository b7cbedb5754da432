/*
 * Defines a serializable singleton language-model provider by passing two name strings to
 * LLMProvider.
 */
package ai.jetbrains.code.prompt.llm.v1

import ai.koog.prompt.llm.LLMProvider
import kotlinx.serialization.Serializable

@Serializable
public data object GrazieLLMProvider : LLMProvider("grazie", "Grazie") {
    override fun toString(): String = "GrazieLLMProvider"
}
