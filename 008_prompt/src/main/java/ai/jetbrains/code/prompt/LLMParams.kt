/*
 * Holds optional, serializable model settings that both default to null, plus a mutable Builder
 * that fills them in before building.
 */
package ai.jetbrains.code.prompt

import kotlinx.serialization.Serializable

@Serializable
public data class LLMParams(
    val temperature: Double? = null,
    val speculation: String? = null) {

    class Builder {
        var temperature: Double? = null
        var speculation: String? = null

        /**
         * Copies the builder's current values, so later changes to the builder don't alter the
         * returned params.
         */
        fun build(): LLMParams {
            return LLMParams(
                temperature,
                speculation
            )
        }
    }
}
