/*
 * Describes a function for the older function-calling protocol. A custom serializer writes its
 * parameters as the bare JSON object of the schema, with no wrapping field, by unwrapping
 * JSONObject to its JsonObject and wrapping it back.
 */
package ai.grazie.model.llm.chat.function

import ai.grazie.utils.json.JSONObject
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonObject

/** A function of the older function-calling protocol; [parameters] is the JSON schema of its arguments. */
@Serializable
data class LLMFunction(val name: String, val description: String, val parameters: LLMFunctionParameters)

@Serializable(with = LLMFunctionParameters.Serializer::class)
data class LLMFunctionParameters(val schema: JSONObject) {
    object Serializer : KSerializer<LLMFunctionParameters> {
        /**
         * The descriptor reuses JsonObject's descriptor under its own serial name, so formats see
         * a plain JSON object.
         */
        override val descriptor: SerialDescriptor = SerialDescriptor("ai.grazie.model.llm.chat.function.LLMFunctionParameters", JsonObject.serializer().descriptor)
        override fun serialize(encoder: Encoder, value: LLMFunctionParameters) = encoder.encodeSerializableValue(JsonObject.serializer(), value.schema.json)
        override fun deserialize(decoder: Decoder) = LLMFunctionParameters(JSONObject(decoder.decodeSerializableValue(JsonObject.serializer())))
    }
}
