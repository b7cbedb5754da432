/*
 * Collects attribute values into a mutable ordered map and hands out an immutable copy. Each typed
 * setter skips a null value, so callers can pass optional values straight through.
 */
package ai.grazie.utils.attributes

/**
 * Builds [Attributes]; a null value adds nothing.
 */
class AttributesBuilder {
    /**
     * Insertion ordered; putting an existing key replaces its value but keeps its first position.
     */
    private val values = LinkedHashMap<Attributes.Key, Attributes.Value>()

    fun put(key: Attributes.Key, value: Attributes.Value) {
        values[key] = value
    }

    fun text(fqdn: String, value: String?) { if (value != null) put(Attributes.Key.Text(fqdn), Attributes.Value.Text(value)) }
    fun bool(fqdn: String, value: Boolean?) { if (value != null) put(Attributes.Key.Bool(fqdn), Attributes.Value.Bool(value)) }
    fun long(fqdn: String, value: Long?) { if (value != null) put(Attributes.Key.Long(fqdn), Attributes.Value.Long(value)) }
    /**
     * Widens to Long: an int is stored under a Long key and read back with getLong.
     */
    fun int(fqdn: String, value: Int?) = long(fqdn, value?.toLong())
    fun double(fqdn: String, value: Double?) { if (value != null) put(Attributes.Key.Double(fqdn), Attributes.Value.Double(value)) }
    fun double_(fqdn: String, value: Double?) = double(fqdn, value)

    /** [value] is the text of a JSON document. */
    fun json(fqdn: String, value: String?) { if (value != null) put(Attributes.Key.Json(fqdn), Attributes.Value.Json(value)) }

    /**
     * Returns without adding when the descriptor turns value into null.
     */
    fun <T> add(descriptor: AttributeDescriptor<*, *, T>, value: T) {
        put(descriptor.key(), descriptor.value(value) ?: return)
    }

    /**
     * Copies the map, so later puts do not reach an already built Attributes.
     */
    fun build(): Attributes = Attributes(LinkedHashMap(values))
}
