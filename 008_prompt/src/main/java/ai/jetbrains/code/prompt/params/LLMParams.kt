package ai.jetbrains.code.prompt.params

import ai.jetbrains.code.prompt.llmcache.PromptCachingStrategy
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import kotlinx.serialization.json.JsonObject

/**
 * How a prompt is answered: [temperature], the expected output ([speculation]), the output [schema],
 * the [toolChoice], and where the request is cached ([caching], not part of the request's identity).
 * Null parameters are left to the model or taken from [default].
 */
@Serializable
data class LLMParams(
    val temperature: Double? = null,
    val speculation: String? = null,
    val schema: Schema? = null,
    val toolChoice: ToolChoice? = null,
    @Transient val caching: PromptCachingStrategy? = null,
) {
    /** These parameters, with [default]'s where these have none. */
    fun default(default: LLMParams): LLMParams = LLMParams(
        temperature ?: default.temperature,
        speculation ?: default.speculation,
        schema ?: default.schema,
        toolChoice ?: default.toolChoice,
        caching ?: default.caching,
    )

    /** The shape the answer must take. */
    @Serializable
    sealed interface Schema {
        val name: String

        // Sealed and serializable, so Simple and Full keep their own types when params are stored.
        @Serializable
        sealed interface JSON : Schema {
            /**
             * The schema is kept as given; nothing here checks it.
             */
            val schema: JsonObject

            /**
             * Simple and Full hold the same data and differ only in type.
             */
            @Serializable data class Simple(override val name: String, override val schema: JsonObject) : JSON
            @Serializable data class Full(override val name: String, override val schema: JsonObject) : JSON
        }
    }

    /** Whether and which tools the model must call. */
    @Serializable
    sealed interface ToolChoice {
        /**
         * Auto leaves it to the model whether to call a tool.
         */
        @Serializable data object Auto : ToolChoice
        /**
         * None: no tool is to be called, even when tools are offered.
         */
        @Serializable data object None : ToolChoice
        /**
         * Required: some tool must be called, the model picks which.
         */
        @Serializable data object Required : ToolChoice
        /**
         * Named forces a call to the tool of this name; the name is not matched against the
         * offered tools here.
         */
        @Serializable data class Named(val name: String) : ToolChoice
    }
}
