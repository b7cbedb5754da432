/*
 * An immutable map of typed attribute values under typed keys, with wrap and unwrap to move
 * between plain values and Value objects. Keys and values are sealed, serializable classes tagged
 * by kind; the custom Serializer writes the map as a list of key/value Entry pairs and rebuilds
 * the map from it. Changes made with put or plus return a new Attributes and leave the receiver
 * untouched.
 */
package ai.grazie.utils.attributes

import ai.grazie.utils.mpp.time.Timestamp
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * Typed values under typed keys, each key named by its fully qualified name. Immutable: [put] and
 * [plus] give new attributes, the right side winning on the same key.
 */
@Serializable(with = Attributes.Serializer::class)
class Attributes(private val values: Map<Key, Value> = emptyMap()) {
    /**
     * Keys are data classes, so a key is its kind plus fqdn: Text("a") and Bool("a") are two
     * different keys and can both be present.
     */
    @Serializable
    sealed class Key {
        abstract val fqdn: String

        @Serializable @SerialName("text") data class Text(override val fqdn: String) : Key()
        @Serializable @SerialName("bool") data class Bool(override val fqdn: String) : Key()
        @Serializable @SerialName("long") data class Long(override val fqdn: String) : Key()
        @Serializable @SerialName("double") data class Double(override val fqdn: String) : Key()
        @Serializable @SerialName("json") data class Json(override val fqdn: String) : Key()
    }

    /**
     * Each kind also carries an optional modified time, which takes part in data-class equality.
     */
    @Serializable
    sealed class Value {
        /** When the value was last set, where that is known. */
        abstract val modified: Timestamp?
        abstract val display: String

        @Serializable @SerialName("text")
        data class Text(val value: String, override val modified: Timestamp? = null) : Value() {
            override val display: String get() = value
        }

        @Serializable @SerialName("bool")
        data class Bool(val value: Boolean, override val modified: Timestamp? = null) : Value() {
            override val display: String get() = value.toString()
        }

        @Serializable @SerialName("long")
        data class Long(val value: kotlin.Long, override val modified: Timestamp? = null) : Value() {
            override val display: String get() = value.toString()
        }

        @Serializable @SerialName("double")
        data class Double(val value: kotlin.Double, override val modified: Timestamp? = null) : Value() {
            override val display: String get() = value.toString()
        }

        /** A JSON document as its text. */
        @Serializable @SerialName("json")
        data class Json(val value: String, override val modified: Timestamp? = null) : Value() {
            override val display: String get() = value
        }
    }

    /**
     * The unit of the serialized form: one key with its value.
     */
    @Serializable
    private data class Entry(val key: Key, val value: Value)

    /**
     * Copies the keys into a new array on each read.
     */
    val keys: Array<out Key> get() = values.keys.toTypedArray()
    val entries: Map<Key, Value> get() = values

    operator fun get(key: Key): Value? = values[key]
    /**
     * as? gives null both when the key is absent and when it holds another kind of value.
     */
    fun getText(key: Key.Text): Value.Text? = values[key] as? Value.Text
    fun getBool(key: Key.Bool): Value.Bool? = values[key] as? Value.Bool
    fun getLong(key: Key.Long): Value.Long? = values[key] as? Value.Long
    fun getDouble(key: Key.Double): Value.Double? = values[key] as? Value.Double
    fun getJson(key: Key.Json): Value.Json? = values[key] as? Value.Json

    /**
     * Builds a new map; an existing value under key is replaced.
     */
    fun put(key: Key, value: Value): Attributes = Attributes(values + (key to value))
    /**
     * Right side wins: {a=1} plus {a=2} gives {a=2}.
     */
    operator fun plus(other: Attributes): Attributes = Attributes(values + other.values)

    /**
     * Compares the maps, so equal keys with values that differ only in modified are unequal.
     */
    override fun equals(other: Any?): Boolean = other is Attributes && other.values == values
    override fun hashCode(): Int = values.hashCode()
    /**
     * Shows each entry as fqdn=display, e.g. {flag=true}.
     */
    override fun toString(): String = values.entries.joinToString(prefix = "{", postfix = "}") { "${it.key.fqdn}=${it.value.display}" }

    companion object {
        @JvmField val empty: Attributes = Attributes()
        /**
         * The same instance as empty.
         */
        val Empty: Attributes get() = empty

        /**
         * Runs builder on a fresh AttributesBuilder and returns its result.
         */
        fun build(builder: AttributesBuilder.() -> Unit): Attributes = AttributesBuilder().apply(builder).build()

        /** The value of [key]'s kind holding [value]. */
        fun wrap(value: Any?, key: Key): Value = when (key) {
            is Key.Text -> Value.Text(value as String)
            is Key.Bool -> Value.Bool(value as Boolean)
            is Key.Long -> Value.Long((value as Number).toLong())
            is Key.Double -> Value.Double((value as Number).toDouble())
            is Key.Json -> Value.Json(value as String)
        }

        /** The plain value that [value] holds. */
        fun unwrap(key: Key, value: Value): Any = when (value) {
            is Value.Text -> value.value
            is Value.Bool -> value.value
            is Value.Long -> value.value
            is Value.Double -> value.value
            is Value.Json -> value.value
        }
    }

    /** Encodes as a list of key and value pairs. */
    object Serializer : KSerializer<Attributes> {
        /**
         * The wire form is a list of Entry, not a JSON object.
         */
        private val delegate = ListSerializer(Entry.serializer())
        override val descriptor: SerialDescriptor = SerialDescriptor("ai.grazie.utils.attributes.Attributes", delegate.descriptor)
        /**
         * Entries are written in the map's iteration order.
         */
        override fun serialize(encoder: Encoder, value: Attributes) =
            encoder.encodeSerializableValue(delegate, value.values.map { Entry(it.key, it.value) })

        /**
         * associate keeps the last of any duplicate keys in the list.
         */
        override fun deserialize(decoder: Decoder): Attributes =
            Attributes(decoder.decodeSerializableValue(delegate).associate { it.key to it.value })
    }
}
