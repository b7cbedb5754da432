/*
 * Declares a fixed catalog of LLModel values, grouped into nested singleton objects by vendor.
 * Each model pairs an LLMProvider, a string id and a list of LLMCapability entries. Callers pick a
 * model by reference, for example JetBrainsAIModels.Google.Pro2_5. Each nested object builds its
 * models once, on first access, so every reference to the same property returns the same instance.
 */
package ai.jetbrains.code.prompt.llm

/**
 * Catalog of JetBrains AI models
 */
public object JetBrainsAIModels {
    /**
     * The five GPT-4 family entries share one capability list: Temperature, Schema.JSON.Full,
     * Speculation and Tools. The o-series entries differ from it and from each other.
     */
    public object OpenAI {
        /**
         * A new model entry must keep the provider consistent with its nested object, since
         * grouping by object and the provider field are set independently.
         */
        public val GPT4oMini: LLModel = LLModel(
            provider = LLMProvider.OpenAI,
            id = "openai-gpt-4o-mini",
            capabilities = listOf(
                LLMCapability.Temperature,
                LLMCapability.Schema.JSON.Full,
                LLMCapability.Speculation,
                LLMCapability.Tools
            )
        )

        public val GPT4o: LLModel = LLModel(
            provider = LLMProvider.OpenAI,
            id = "openai-gpt-4-o",
            capabilities = listOf(
                LLMCapability.Temperature,
                LLMCapability.Schema.JSON.Full,
                LLMCapability.Speculation,
                LLMCapability.Tools
            )
        )

        public val GPT4_1: LLModel = LLModel(
            provider = LLMProvider.OpenAI,
            id = "openai-gpt-4-1",
            capabilities = listOf(
                LLMCapability.Temperature,
                LLMCapability.Schema.JSON.Full,
                LLMCapability.Speculation,
                LLMCapability.Tools
            )
        )

        public val GPT4_1_Mini: LLModel = LLModel(
            provider = LLMProvider.OpenAI,
            id = "openai-gpt-4-1-mini",
            capabilities = listOf(
                LLMCapability.Temperature,
                LLMCapability.Schema.JSON.Full,
                LLMCapability.Speculation,
                LLMCapability.Tools
            )
        )

        public val GPT4_1_Nano: LLModel = LLModel(
            provider = LLMProvider.OpenAI,
            id = "openai-gpt-4-1-nano",
            capabilities = listOf(
                LLMCapability.Temperature,
                LLMCapability.Schema.JSON.Full,
                LLMCapability.Speculation,
                LLMCapability.Tools
            )
        )

        /**
         * This entry lists no Schema capability, unlike every other OpenAI entry here.
         */
        public val O3Mini: LLModel = LLModel(
            provider = LLMProvider.OpenAI,
            id = "openai-o3-mini",
            capabilities = listOf(
                LLMCapability.Temperature,
                LLMCapability.Tools,
                LLMCapability.Speculation
            )
        )

        /**
         * Has only Schema.JSON.Simple rather than Full, and omits Speculation.
         */
        public val O3: LLModel = LLModel(
            provider = LLMProvider.OpenAI,
            id = "openai-o3",
            capabilities = listOf(
                LLMCapability.Temperature,
                LLMCapability.Schema.JSON.Simple,
                LLMCapability.Tools
            )
        )

        /**
         * This is the only entry in the catalog without Temperature; it keeps just
         * Schema.JSON.Simple and Tools.
         */
        public val O4Mini: LLModel = LLModel(
            provider = LLMProvider.OpenAI,
            id = "openai-o4-mini",
            capabilities = listOf(
                LLMCapability.Schema.JSON.Simple,
                LLMCapability.Tools
            )
        )
    }

    /**
     * Neither Anthropic entry lists any Schema capability.
     */
    public object Anthropic {
        public val Sonnet_3_5: LLModel = LLModel(
            provider = LLMProvider.Anthropic,
            id = "anthropic-sonnet-3-5",
            capabilities = listOf(
                LLMCapability.Temperature,
                LLMCapability.Tools
            )
        )

        /**
         * Same as Sonnet_3_5 plus Caching, the only model in the catalog that lists Caching.
         */
        public val Sonnet_3_7: LLModel = LLModel(
            provider = LLMProvider.Anthropic,
            id = "anthropic-sonnet-3-7",
            capabilities = listOf(
                LLMCapability.Temperature,
                LLMCapability.Tools,
                LLMCapability.Caching
            )
        )
    }

    /**
     * All four Google entries carry an identical list: Temperature, Schema.JSON.Simple and Tools.
     * Only the id tells them apart.
     */
    public object Google {
        public val FlashLite2_0: LLModel = LLModel(
            provider = LLMProvider.Google,
            id = "gemini-flash-lite-2-0",
            capabilities = listOf(
                LLMCapability.Temperature,
                LLMCapability.Schema.JSON.Simple,
                LLMCapability.Tools
            )
        )

        public val Flash2_0: LLModel = LLModel(
            provider = LLMProvider.Google,
            id = "gemini-flash-2-0",
            capabilities = listOf(
                LLMCapability.Temperature,
                LLMCapability.Schema.JSON.Simple,
                LLMCapability.Tools
            )
        )

        public val Flash2_5: LLModel = LLModel(
            provider = LLMProvider.Google,
            id = "gemini-flash-2-5",
            capabilities = listOf(
                LLMCapability.Temperature,
                LLMCapability.Schema.JSON.Simple,
                LLMCapability.Tools
            )
        )

        public val Pro2_5: LLModel = LLModel(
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
     * Grouped under Qwen by model family, yet its provider is LLMProvider.LiteLLM, so code that
     * dispatches on provider treats it as LiteLLM.
     */
    public object Qwen {
        /**
         * The id keeps a slash-separated path form, unlike the hyphenated ids of the other
         * entries, so it should be used exactly as written.
         */
        public val Qwen3_235B_A22B: LLModel = LLModel(
            provider = LLMProvider.LiteLLM,
            id = "SGLang/Qwen/Qwen3-235B-A22B",
            capabilities = listOf(
                LLMCapability.Temperature,
                LLMCapability.Tools
            )
        )
    }
}
