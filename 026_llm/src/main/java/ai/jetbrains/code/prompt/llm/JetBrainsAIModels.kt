/*
 * Declares a fixed catalog of LLModel constants, with one nested object per provider. Each
 * constant pairs an LLMProvider with an id string and the list of LLMCapability values that model
 * is declared to support. The constants are object properties, so each is built once, when its
 * enclosing object is first accessed, and is then shared.
 */
package ai.jetbrains.code.prompt.llm

public object JetBrainsAIModels {
    public object Google {
        /**
         * Both Google entries declare the Simple JSON schema level, while the first two OpenAI
         * entries declare Full.
         */
        public val Flash2_0: LLModel = LLModel(
            provider = LLMProvider.Google,
            id = "gemini-flash-2-0",
            capabilities = listOf(
                LLMCapability.Temperature,
                LLMCapability.Schema.JSON.Simple,
                LLMCapability.Tools
            ),
        )

        public val FlashLite2_0: LLModel = LLModel(
            provider = LLMProvider.Google,
            id = "gemini-flash-lite-2-0",
            capabilities = listOf(
                LLMCapability.Temperature,
                LLMCapability.Schema.JSON.Simple,
                LLMCapability.Tools
            ),
        )
    }

    public object OpenAI {
        /**
         * Declares Speculation on top of the Full JSON schema level; GPT4oMini carries the same
         * capability set.
         */
        public val GPT4o: LLModel = LLModel(
            provider = LLMProvider.OpenAI,
            id = "openai-gpt-4-o",
            capabilities = listOf(
                LLMCapability.Temperature,
                LLMCapability.Schema.JSON.Full,
                LLMCapability.Speculation,
                LLMCapability.Tools
            ),
        )

        public val GPT4oMini: LLModel = LLModel(
            provider = LLMProvider.OpenAI,
            id = "openai-gpt-4o-mini",
            capabilities = listOf(
                LLMCapability.Temperature,
                LLMCapability.Schema.JSON.Full,
                LLMCapability.Speculation,
                LLMCapability.Tools
            ),
        )

        /**
         * Unlike the other OpenAI entries, this one lists no JSON schema capability.
         */
        public val O3Mini: LLModel = LLModel(
            provider = LLMProvider.OpenAI,
            id = "openai-o3-mini",
            capabilities = listOf(
                LLMCapability.Temperature,
                LLMCapability.Tools,
                LLMCapability.Speculation
            ),
        )
    }

    /**
     * Both Anthropic entries declare only Temperature and Tools, with no schema or Speculation
     * capability.
     */
    public object Anthropic {
        public val Sonnet_3_7: LLModel = LLModel(
            provider = LLMProvider.Anthropic,
            id = "anthropic-sonnet-3-7",
            capabilities = listOf(
                LLMCapability.Temperature,
                LLMCapability.Tools
            ),
        )

        /**
         * Has the same capabilities as Sonnet_3_7; only the id differs.
         */
        public val Sonnet_3_5: LLModel = LLModel(
            provider = LLMProvider.Anthropic,
            id = "anthropic-sonnet-3-5",
            capabilities = listOf(
                LLMCapability.Temperature,
                LLMCapability.Tools
            )
        )
    }
}
