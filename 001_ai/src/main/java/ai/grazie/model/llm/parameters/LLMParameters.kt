package ai.grazie.model.llm.parameters

import ai.grazie.utils.attributes.Attributes

/**
 * The request parameters a chat or completion call understands, as attribute keys.
 */
object LLMParameters {
    /**
     * Each key's string is the name the parameter goes under, so changing one changes what is read
     * back from attributes already built or sent.
     */
    val temperature = Attributes.Key.Double("llm.parameters.temperature")
    val length = Attributes.Key.Long("llm.parameters.length")
    val numberOfChoices = Attributes.Key.Long("llm.parameters.number-of-choices")
    val predictedOutput = Attributes.Key.Text("llm.parameters.predicted-output")

    /** A [ai.grazie.model.llm.chat.response.LLMResponseFormat] as JSON. */
    val responseFormat = Attributes.Key.Json("llm.parameters.response-format")

    /** A list of [ai.grazie.model.llm.chat.tool.LLMTool] as JSON. */
    val tools = Attributes.Key.Json("llm.parameters.tools")

    /** A list of [ai.grazie.model.llm.chat.function.LLMFunction] as JSON (the older protocol). */
    @JvmField val functions = Attributes.Key.Json("llm.parameters.functions")
    /**
     * The same key as functions, under a capitalised name.
     */
    val Functions get() = functions
    val functionCall = Attributes.Key.Text("llm.parameters.function-call")

    /** [ai.grazie.model.llm.chat.caching.LLMCachePoints] as JSON. */
    val cachePoints = Attributes.Key.Json("llm.parameters.cache-points")

    /**
     * Each mode is a key of its own, so a set of attributes can hold more than one of them.
     */
    object ToolChoice {
        val auto = Attributes.Key.Bool("llm.parameters.tool-choice-auto")
        val none = Attributes.Key.Bool("llm.parameters.tool-choice-none")
        val required = Attributes.Key.Bool("llm.parameters.tool-choice-required")

        /** The name of the one tool the model must call. */
        val named = Attributes.Key.Text("llm.parameters.tool-choice-named")
    }
}
