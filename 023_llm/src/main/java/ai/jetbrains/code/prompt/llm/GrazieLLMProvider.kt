/*
 * Defines one serializable singleton provider on the older Koog LLMProvider base; the ReplaceWith
 * lets an IDE swap uses for the v1 object of the same name.
 */
package ai.jetbrains.code.prompt.llm

import ai.koog.prompt.llm.LLMProvider
import kotlinx.serialization.Serializable

/**
 * @deprecated Uses older Koog version.
 *             Use [ai.jetbrains.code.prompt.llm.v1.GrazieLLMProvider] instead.
 */
@Serializable
@Deprecated(
    "Uses older Koog version. Use ai.jetbrains.code.prompt.llm.v1.GrazieLLMProvider instead.",
    ReplaceWith(
        "GrazieLLMProvider",
        "ai.jetbrains.code.prompt.llm.v1.GrazieLLMProvider",
    ),
)
/**
 * As a data object it has a single instance; both strings pass straight to the LLMProvider
 * constructor.
 */
data object GrazieLLMProvider : LLMProvider("grazie", "Grazie")
