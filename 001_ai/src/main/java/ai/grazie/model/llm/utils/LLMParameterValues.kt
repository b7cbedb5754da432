package ai.grazie.model.llm.utils

import ai.grazie.model.llm.chat.tool.LLMTool
import ai.grazie.model.llm.parameters.LLMParameters
import ai.grazie.utils.attributes.Attributes
import kotlinx.serialization.json.Json

// The values of the LLM parameters (LLMParameters' keys) in a set of attributes; null where a parameter is not set.

val Attributes.length: Long? get() = getLong(LLMParameters.length)?.value

/**
 * Each getter reads only a value of its key's kind; a value of another kind reads as null.
 */
val Attributes.numberOfChoices: Long? get() = getLong(LLMParameters.numberOfChoices)?.value

/** The tools, decoded from their JSON. */
val Attributes.tools: List<LLMTool>? get() = getJson(LLMParameters.tools)?.let { Json.decodeFromString<List<LLMTool>>(it.value) }

/** The functions, as their JSON. */
val Attributes.functions: String? get() = getJson(LLMParameters.functions)?.value

val Attributes.functionCall: String? get() = getText(LLMParameters.functionCall)?.value

/**
 * The three modes are read apart; each is null, not false, where its key is not set.
 */
val Attributes.toolChoiceAuto: Boolean? get() = getBool(LLMParameters.ToolChoice.auto)?.value

val Attributes.toolChoiceNone: Boolean? get() = getBool(LLMParameters.ToolChoice.none)?.value

val Attributes.toolChoiceRequired: Boolean? get() = getBool(LLMParameters.ToolChoice.required)?.value

/** The name of the tool the model must call. */
val Attributes.toolChoiceNamed: String? get() = getText(LLMParameters.ToolChoice.named)?.value
