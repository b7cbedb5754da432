package ai.jetbrains.code.prompt.executor.clients.openai

import kotlinx.serialization.Serializable

/**
 * Represents the usage statistics for the completion.
 */
@Serializable
data class OpenAIUsage(
    val promptTokens: Int,
    val completionTokens: Int? = null,
    val totalTokens: Int
)
