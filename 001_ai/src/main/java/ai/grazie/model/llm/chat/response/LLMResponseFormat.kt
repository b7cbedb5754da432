package ai.grazie.model.llm.chat.response

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/** The shape the model must answer in. */
@Serializable
sealed class LLMResponseFormat {
    /** JSON following [schema], named [name]. */
    @Serializable
    @SerialName("json")
    data class Json(val schema: JsonObject, val name: String) : LLMResponseFormat()
}
