package ai.grazie.utils.attributes

import kotlinx.serialization.KSerializer

/**
 * Describes one attribute: its key of kind [K], its value of kind [V] and the plain type [T] it
 * holds. An optional descriptor may be left out of the attributes.
 */
abstract class AttributeDescriptor<out K : Attributes.Key, out V : Attributes.Value, out T>(
    val name: String,
    val optional: Boolean,
) {
    /**
     * A new key on each call; keys are data classes, so they still compare equal by kind and name.
     */
    abstract fun key(): K

    /** The attribute value holding [value], or null to leave the attribute out. */
    abstract fun value(value: @UnsafeVariance T?): V?

    /** The plain value that [value] holds. */
    abstract fun read(value: @UnsafeVariance V): T

    /** The value of this attribute in [attributes], or null where it is not there. */
    @Suppress("UNCHECKED_CAST")
    fun get(attributes: Attributes): T? = attributes[key()]?.let { read(it as V) }

    /**
     * Equal only for the same descriptor class, name and optionality: Text("a") differs from
     * OptText("a") and from Bool("a").
     */
    override fun equals(other: Any?): Boolean =
        other is AttributeDescriptor<*, *, *> && other.javaClass == javaClass && other.name == name && other.optional == optional

    /**
     * Hashes by name alone, which agrees with equals since equal descriptors share a name.
     */
    override fun hashCode(): kotlin.Int = name.hashCode()

    open class Text(name: String, optional: Boolean = false) : AttributeDescriptor<Attributes.Key.Text, Attributes.Value.Text, String>(name, optional) {
        override fun key() = Attributes.Key.Text(name)
        override fun value(value: String?) = value?.let { Attributes.Value.Text(it) }
        override fun read(value: Attributes.Value.Text) = value.value
    }

    class OptText(name: String) : Text(name, true)

    open class Bool(name: String, optional: Boolean = false) : AttributeDescriptor<Attributes.Key.Bool, Attributes.Value.Bool, Boolean>(name, optional) {
        override fun key() = Attributes.Key.Bool(name)
        override fun value(value: Boolean?) = value?.let { Attributes.Value.Bool(it) }
        override fun read(value: Attributes.Value.Bool) = value.value
    }

    class OptBool(name: String) : Bool(name, true)

    /**
     * Stored as a long attribute and read back with toInt, which keeps only the low 32 bits:
     * 4294967297 reads as 1.
     */
    open class Int(name: String, optional: Boolean = false) : AttributeDescriptor<Attributes.Key.Long, Attributes.Value.Long, kotlin.Int>(name, optional) {
        override fun key() = Attributes.Key.Long(name)
        override fun value(value: kotlin.Int?) = value?.let { Attributes.Value.Long(it.toLong()) }
        override fun read(value: Attributes.Value.Long) = value.value.toInt()
    }

    class OptInt(name: String) : Int(name, true)

    /** A JSON document kept as its text. */
    open class RawJson(name: String, optional: Boolean = false) : AttributeDescriptor<Attributes.Key.Json, Attributes.Value.Json, String>(name, optional) {
        override fun key() = Attributes.Key.Json(name)
        override fun value(value: String?) = value?.let { Attributes.Value.Json(it) }
        override fun read(value: Attributes.Value.Json) = value.value
    }

    class OptRawJson(name: String) : RawJson(name, true)

    /** A value of type [T] kept as a JSON document. */
    abstract class Json<T>(name: String, optional: Boolean = false) : AttributeDescriptor<Attributes.Key.Json, Attributes.Value.Json, T>(name, optional) {
        /**
         * toJson and fromJson must undo each other, or a value read back differs from the one put
         * in.
         */
        abstract fun toJson(value: T): String
        abstract fun fromJson(value: String): T

        override fun key() = Attributes.Key.Json(name)
        override fun value(value: T?) = value?.let { Attributes.Value.Json(toJson(it)) }
        override fun read(value: Attributes.Value.Json) = fromJson(value.value)
    }

    /** A value of type [T] kept as the JSON that [serializer] writes. */
    open class Serialized<T>(name: String, private val serializer: KSerializer<T>, optional: Boolean = false) : Json<T>(name, optional) {
        /**
         * Uses the default Json configuration, so unknown keys in the text make decoding throw.
         */
        override fun toJson(value: T): String = kotlinx.serialization.json.Json.encodeToString(serializer, value)
        override fun fromJson(value: String): T = kotlinx.serialization.json.Json.decodeFromString(serializer, value)
    }
}
