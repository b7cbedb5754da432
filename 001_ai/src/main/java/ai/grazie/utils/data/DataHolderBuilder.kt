/*
 * Collects named parameters as JSON elements and then turns them into a DataHolder. The typed
 * setters encode a value with JSON.Default, or store JsonNull for null, and every setter goes
 * through doPut, which allows each key only once.
 */
package ai.grazie.utils.data

import ai.grazie.utils.json.JSON
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.serializer
import kotlinx.serialization.serializerOrNull
import kotlin.reflect.typeOf

class DataHolderBuilder {
    private val parameters: MutableMap<String, JsonElement> = mutableMapOf()

    /**
     * A second put for the same key throws IllegalArgumentException through require. The map has
     * already taken the new value at that point.
     */
    internal fun doPut(key: String, value: JsonElement) {
        val old = parameters.put(key, value)
        require(old == null) { "Overwriting key '$key'" }
    }

    /**
     * A missing serializer fails with IllegalStateException through check before anything is
     * stored. A null value still records the key, as JsonNull.
     */
    fun text(key: String, value: String?) {
        check(serializerOrNull(typeOf<String>()) != null) { "Missing serializer for class '${String::class.simpleName}'" }
        doPut(key, value?.let { JSON.Default.json.encodeToJsonElement(serializer<String>(), it) } ?: JsonNull)
    }

    fun bool(key: String, value: Boolean?) {
        check(serializerOrNull(typeOf<Boolean>()) != null) { "Missing serializer for class '${Boolean::class.simpleName}'" }
        doPut(key, value?.let { JSON.Default.json.encodeToJsonElement(serializer<Boolean>(), it) } ?: JsonNull)
    }

    fun int(key: String, value: Int?) {
        check(serializerOrNull(typeOf<Int>()) != null) { "Missing serializer for class '${Int::class.simpleName}'" }
        doPut(key, value?.let { JSON.Default.json.encodeToJsonElement(serializer<Int>(), it) } ?: JsonNull)
    }

    fun double(key: String, value: Double?) {
        check(serializerOrNull(typeOf<Double>()) != null) { "Missing serializer for class '${Double::class.simpleName}'" }
        doPut(key, value?.let { JSON.Default.json.encodeToJsonElement(serializer<Double>(), it) } ?: JsonNull)
    }

    /**
     * Unlike text, this parses the string as JSON. So "42" is stored as a number and "\"a\"" as a
     * string.
     */
    fun json(key: String, value: String?) {
        doPut(key, value?.let { JSON.Default.parseJsonElement(it) } ?: JsonNull)
    }

    /**
     * Passes the builder's own map to DataHolder.
     */
    internal fun build(): DataHolder {
        return DataHolder(parameters)
    }
}
