package ai.jetbrains.code.prompt.executor.ollama.client.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A message of an Ollama chat: its role ("system", "user", "assistant", "tool") and text. */
@Serializable
data class OllamaChatMessageDTO(val role: String, val content: String)

/** The body of `POST /api/chat`. */
@Serializable
data class OllamaChatRequestDTO(
    val model: String,
    val messages: List<OllamaChatMessageDTO>,
    val stream: Boolean = false,
    val options: Map<String, Double>? = null,
)

/** The answer of `POST /api/chat` (not streamed), with the keys a server sends. */
@Serializable
data class OllamaChatResponseDTO(
    val model: String,
    @SerialName("created_at") val createdAt: String,
    val message: OllamaChatMessageDTO,
    val done: Boolean,
    @SerialName("done_reason") val doneReason: String? = null,
    @SerialName("total_duration") val totalDuration: Long? = null,
    @SerialName("load_duration") val loadDuration: Long? = null,
    @SerialName("prompt_eval_count") val promptEvalCount: Int? = null,
    @SerialName("prompt_eval_duration") val promptEvalDuration: Long? = null,
    @SerialName("eval_count") val evalCount: Int? = null,
    @SerialName("eval_duration") val evalDuration: Long? = null,
)
