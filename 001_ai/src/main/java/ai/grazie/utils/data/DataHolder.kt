package ai.grazie.utils.data

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

/**
 * Named JSON values, such as the parameters of a task call. Encodes as one JSON object.
 */
@Serializable(with = DataHolder.Serializer::class)
class DataHolder(private val parameters: Map<String, JsonElement>) : Map<String, JsonElement> by parameters {
    fun toJsonObject(): JsonObject = JsonObject(parameters)

    /**
     * Equality and hash go by the entries alone, matching content equality for maps.
     */
    override fun equals(other: Any?): Boolean = other is DataHolder && other.parameters == parameters
    override fun hashCode(): Int = parameters.hashCode()
    override fun toString(): String = toJsonObject().toString()

    object Serializer : KSerializer<DataHolder> {
        // The descriptor reuses JsonObject's layout under this class's own name. JsonObject's
        // serializer works only with a Json encoder or decoder, so the same holds for DataHolder.
        override val descriptor: SerialDescriptor = SerialDescriptor("ai.grazie.utils.data.DataHolder", JsonObject.serializer().descriptor)
        override fun serialize(encoder: Encoder, value: DataHolder) = encoder.encodeSerializableValue(JsonObject.serializer(), value.toJsonObject())
        // Decoding fails when the JSON value is not an object.
        override fun deserialize(decoder: Decoder): DataHolder = DataHolder(decoder.decodeSerializableValue(JsonObject.serializer()))
    }
}
