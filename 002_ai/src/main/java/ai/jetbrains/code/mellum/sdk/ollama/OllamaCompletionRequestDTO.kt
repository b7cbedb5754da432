/*
 * Serializable completion request carrying model, prompt, and stream and raw flags.
 */
package ai.jetbrains.code.mellum.sdk.ollama

import kotlinx.serialization.Serializable

/**
 * Property names serialize unchanged as keys.
 */
@Serializable
data class OllamaCompletionRequestDTO(
    val model: String,
    val prompt: String,
    val stream: Boolean,
    val raw: Boolean,
)
