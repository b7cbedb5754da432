package ai.jetbrains.code.prompt.executor.clients.openai

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * Represents a function within a tool definition.
 */
@Serializable
data class OpenAIToolFunction(
    val name: String,
    val description: String,
    val parameters: JsonObject
)
