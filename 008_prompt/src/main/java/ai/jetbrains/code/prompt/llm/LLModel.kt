package ai.jetbrains.code.prompt.llm

import kotlinx.serialization.Serializable

/** Who serves a model. */
@Serializable
sealed class LLMProvider(val id: String) {
    /**
     * Each provider's id is its plain string key, e.g. "openai".
     */
    @Serializable data object OpenAI : LLMProvider("openai")
    @Serializable data object Anthropic : LLMProvider("anthropic")
    @Serializable data object Google : LLMProvider("google")
    @Serializable data object LiteLLM : LLMProvider("litellm")
}

/** What a model can do; parameters it can't take are not sent to it. */
@Serializable
sealed class LLMCapability(val id: String) {
    /**
     * Temperature must be listed for a model to be sent a temperature; models without it get none.
     */
    @Serializable data object Temperature : LLMCapability("temperature")
    @Serializable data object Tools : LLMCapability("tools")
    @Serializable data object Speculation : LLMCapability("speculation")
    @Serializable data object Caching : LLMCapability("caching")

    /**
     * A schema capability's id is its schema id, so Simple and Full are matched as "json-simple"
     * and "json-full" like any other capability.
     */
    @Serializable
    sealed class Schema(val schemaId: String) : LLMCapability(schemaId) {
        @Serializable
        sealed class JSON(val jsonId: String) : Schema(jsonId) {
            /** JSON output shaped by a simple schema. */
            @Serializable data object Simple : JSON("json-simple")
            /** JSON output shaped by a full JSON Schema. */
            @Serializable data object Full : JSON("json-full")
        }
    }
}

/** A model: its [provider], the [id] the provider knows it by, and its [capabilities]. */
@Serializable
data class LLModel(val provider: LLMProvider, val id: String, val capabilities: List<LLMCapability> = emptyList())
