package ai.jetbrains.code.mellum.sdk.ollama

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** The answer of `/api/generate` without streaming: [response] holds the generated text. */
@Serializable
data class OllamaCompletionResponseDTO(
    val model: String,
    @SerialName("created_at") val createdAt: String,
    val response: String,
    val thinking: String? = null,
    val done: Boolean,
    @SerialName("done_reason") val doneReason: String? = null,
    val context: List<Int>? = null,
    @SerialName("total_duration") val totalDuration: Long? = null,
    @SerialName("load_duration") val loadDuration: Long? = null,
    @SerialName("prompt_eval_count") val promptEvalCount: Int? = null,
    @SerialName("prompt_eval_duration") val promptEvalDuration: Long? = null,
    @SerialName("eval_count") val evalCount: Int? = null,
    @SerialName("eval_duration") val evalDuration: Long? = null,
)
