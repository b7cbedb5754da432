package ai.grazie.utils.json

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.serializer

/**
 * JSON encoding and decoding with one [Json] configuration.
 */
class JSON(val json: Json) {
    fun <T> string(serializer: SerializationStrategy<T>, value: T): String = json.encodeToString(serializer, value)
    /**
     * The serializer is looked up through serializersModule, so contextual types registered in the
     * Json configuration resolve too.
     */
    inline fun <reified T> string(value: T): String = string(json.serializersModule.serializer<T>(), value)

    fun <T> parse(serializer: DeserializationStrategy<T>, string: String): T = json.decodeFromString(serializer, string)
    inline fun <reified T> parse(string: String): T = parse(json.serializersModule.serializer<T>(), string)
    inline fun <reified T> parse(element: JsonElement): T = json.decodeFromJsonElement(json.serializersModule.serializer<T>(), element)

    fun parseJsonElement(string: String): JsonElement = json.parseToJsonElement(string)

    /**
     * The bytes are the UTF-8 encoding of the JSON text.
     */
    fun <T> bytes(serializer: SerializationStrategy<T>, value: T): ByteArray = string(serializer, value).encodeToByteArray()

    /**
     * With explicitNulls off, null properties are not written, and an absent nullable property
     * decodes as null.
     */
    companion object {
        /** Ignores unknown keys and leaves out default values (a field that must always be sent says so). */
        val Default = JSON(Json { ignoreUnknownKeys = true; explicitNulls = false })
        // Pretty copies every setting of Default and only adds indentation.
        val Pretty = JSON(Json(Default.json) { prettyPrint = true })
    }
}

/**
 * A JSON object given as its text.
 */
class JSONObject(val json: JsonObject) {
    /**
     * Throws when the text is not valid JSON or its top value is not an object.
     */
    constructor(text: String) : this(JSON.Default.parseJsonElement(text).jsonObject)

    /**
     * Equality goes by parsed content, so key spacing and other formatting in the source text do
     * not matter.
     */
    override fun equals(other: Any?): Boolean = other is JSONObject && other.json == json
    override fun hashCode(): Int = json.hashCode()
    override fun toString(): String = json.toString()
}
