/*
 * Catalogs language models as constant LLModel instances, grouped into one nested object per
 * vendor so callers pick one by a path such as JetBrainsAIModels.OpenAI.GPT4o. Each entry bundles
 * a provider, an id string and a list of capabilities. No entry holds mutable state or refers to
 * another entry. Kotlin creates each nested object, and so its models, on first access, so unused
 * vendors are never built. Changing a capability list changes what that model claims to support
 * wherever the constant is read.
 */
package ai.jetbrains.code.prompt.llm

object JetBrainsAIModels {
    /**
     * The Qwen model is the only entry given the LiteLLM provider rather than its vendor's own.
     * Its id is also a slash-separated path rather than the hyphenated form used by every other
     * entry.
     */
    object Qwen {
        val Qwen3_235B_A22B = LLModel(
            provider = LLMProvider.LiteLLM,
            id = "SGLang/Qwen/Qwen3-235B-A22B",
            capabilities = listOf(
                LLMCapability.Temperature,
                LLMCapability.Tools
            )
        )
    }

    /**
     * All four Google models declare the same three capabilities, with structured output limited
     * to the Simple JSON schema level.
     */
    object Google {
        val Flash2_5 = LLModel(
            provider = LLMProvider.Google,
            id = "gemini-flash-2-5",
            capabilities = listOf(
                LLMCapability.Temperature,
                LLMCapability.Schema.JSON.Simple,
                LLMCapability.Tools
            )
        )
        val Flash2_0 = LLModel(
            provider = LLMProvider.Google,
            id = "gemini-flash-2-0",
            capabilities = listOf(
                LLMCapability.Temperature,
                LLMCapability.Schema.JSON.Simple,
                LLMCapability.Tools
            )
        )
        val FlashLite2_0 = LLModel(
            provider = LLMProvider.Google,
            id = "gemini-flash-lite-2-0",
            capabilities = listOf(
                LLMCapability.Temperature,
                LLMCapability.Schema.JSON.Simple,
                LLMCapability.Tools
            )
        )
        val Pro2_5 = LLModel(
            provider = LLMProvider.Google,
            id = "gemini-pro-2-5",
            capabilities = listOf(
                LLMCapability.Temperature,
                LLMCapability.Schema.JSON.Simple,
                LLMCapability.Tools
            )
        )
    }

    /**
     * GPT4_1, GPT4_1_Mini, GPT4_1_Nano, GPT4o and GPT4oMini declare the Full JSON schema level
     * plus Speculation. O4Mini and O3 drop to Simple with no Speculation, and O3Mini declares
     * Speculation but no schema capability.
     */
    object OpenAI {
        val GPT4_1      = LLModel(
            provider = LLMProvider.OpenAI,
            id = "openai-gpt-4-1",
            capabilities = listOf(
                LLMCapability.Temperature,
                LLMCapability.Schema.JSON.Full,
                LLMCapability.Speculation,
                LLMCapability.Tools,
            )
        )
        val GPT4_1_Mini = LLModel(
            provider = LLMProvider.OpenAI,
            id = "openai-gpt-4-1-mini",
            capabilities = listOf(
                LLMCapability.Temperature,
                LLMCapability.Schema.JSON.Full,
                LLMCapability.Speculation,
                LLMCapability.Tools,
            )
        )
        val GPT4_1_Nano = LLModel(
            provider = LLMProvider.OpenAI,
            id = "openai-gpt-4-1-nano",
            capabilities = listOf(
                LLMCapability.Temperature,
                LLMCapability.Schema.JSON.Full,
                LLMCapability.Speculation,
                LLMCapability.Tools,
            )
        )

        val GPT4o       = LLModel(
            provider = LLMProvider.OpenAI,
            id = "openai-gpt-4-o",
            capabilities = listOf(
                LLMCapability.Temperature,
                LLMCapability.Schema.JSON.Full,
                LLMCapability.Speculation,
                LLMCapability.Tools,
            )
        )
        /**
         * This id is openai-gpt-4o-mini, without the hyphen between 4 and o that GPT4o's id has,
         * so ids cannot be built from one pattern and must be copied exactly.
         */
        val GPT4oMini   = LLModel(
            provider = LLMProvider.OpenAI,
            id = "openai-gpt-4o-mini",
            capabilities = listOf(
                LLMCapability.Temperature,
                LLMCapability.Schema.JSON.Full,
                LLMCapability.Speculation,
                LLMCapability.Tools,
            )
        )

        /**
         * Because this list has no Temperature entry, this is the only model in the file that does
         * not claim temperature support.
         */
        val O4Mini    = LLModel(
            provider = LLMProvider.OpenAI,
            id = "openai-o4-mini",
            capabilities = listOf(
                // O4Mini doesn't have temperature capability
                LLMCapability.Schema.JSON.Simple,
                LLMCapability.Tools,
            )
        )

        val O3          = LLModel(
            provider = LLMProvider.OpenAI,
            id = "openai-o3",
            capabilities = listOf(
                LLMCapability.Temperature,
                LLMCapability.Schema.JSON.Simple,
                LLMCapability.Tools,
            )
        )
        val O3Mini      = LLModel(
            provider = LLMProvider.OpenAI,
            id = "openai-o3-mini",
            capabilities = listOf(
                LLMCapability.Temperature,
                LLMCapability.Tools,
                LLMCapability.Speculation,
            )
        )
    }

    /**
     * None of the Anthropic models declares a JSON schema capability. Only Sonnet_4_0 and
     * Sonnet_3_7 add Caching, which no other vendor's models declare.
     */
    object Anthropic {
        val Sonnet_4_0 = LLModel(
            provider = LLMProvider.Anthropic,
            id = "anthropic-claude-4-sonnet",
            capabilities = listOf(
                LLMCapability.Temperature,
                LLMCapability.Tools,
                LLMCapability.Caching,
            )
        )

        val Sonnet_3_7 = LLModel(
            provider = LLMProvider.Anthropic,
            id = "anthropic-sonnet-3-7",
            capabilities = listOf(
                LLMCapability.Temperature,
                LLMCapability.Tools,
                LLMCapability.Caching,
            )
        )
        /**
         * Sonnet_3_5 declares the same capabilities as the two models above except Caching.
         */
        val Sonnet_3_5  = LLModel(
            provider = LLMProvider.Anthropic,
            id = "anthropic-sonnet-3-5",
            capabilities = listOf(
                LLMCapability.Temperature,
                LLMCapability.Tools,
            )
        )
    }
}
