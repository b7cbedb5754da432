/*
 * Describes a tool the model may call. Its Parameters class writes the schema as the plain JSON
 * object itself, converting between JSONObject and JsonObject in a custom serializer.
 */
package ai.grazie.model.llm.chat.tool

import ai.grazie.utils.json.JSONObject
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonObject

/** A tool the model may call; [parameters] is the JSON schema of its arguments. */
@Serializable
data class LLMTool(val name: String, val description: String, val parameters: Parameters) {
    @Serializable(with = Parameters.Serializer::class)
    data class Parameters(val schema: JSONObject) {
        object Serializer : KSerializer<Parameters> {
            override val descriptor: SerialDescriptor = SerialDescriptor("ai.grazie.model.llm.chat.tool.LLMTool.Parameters", JsonObject.serializer().descriptor)
            /**
             * Encoding sends value.schema.json as it is, so the schema appears exactly where
             * parameters sits, with no wrapper object.
             */
            override fun serialize(encoder: Encoder, value: Parameters) = encoder.encodeSerializableValue(JsonObject.serializer(), value.schema.json)
            override fun deserialize(decoder: Decoder) = Parameters(JSONObject(decoder.decodeSerializableValue(JsonObject.serializer())))
        }
    }
}
