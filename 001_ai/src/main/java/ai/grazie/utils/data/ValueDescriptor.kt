/*
 * Describes a named value by an optional flag and a runtime type, and only four sealed subclasses
 * exist: text, JSON, boolean and int. Two descriptors are equal only when their runtime class,
 * name, flag and type all match.
 */
package ai.grazie.utils.data

import kotlin.reflect.KClass
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable
@Deprecated("to be removed")
public sealed class ValueDescriptor<V : Any> private constructor(
    public val name: String,
    public val optional: Boolean,
    public val type: KClass<V>
) {
    /**
     * Each subclass fixes type to its own value class, and optional defaults to false.
     */
    public class Text(name: String, optional: kotlin.Boolean = false) : ValueDescriptor<String>(name, optional, String::class)
    public class Json(name: String, optional: kotlin.Boolean = false) : ValueDescriptor<JsonElement>(name, optional, JsonElement::class)
    public class Bool(name: String, optional: kotlin.Boolean = false) : ValueDescriptor<kotlin.Boolean>(name, optional, kotlin.Boolean::class)
    public class Int(name: String, optional: kotlin.Boolean = false) : ValueDescriptor<kotlin.Int>(name, optional, kotlin.Int::class)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        /**
         * Comparing the runtime class keeps a Text and an Int with the same name unequal.
         */
        if (javaClass != other?.javaClass) return false

        other as ValueDescriptor<*>

        if (name != other.name) return false
        if (optional != other.optional) return false
        if (type != other.type) return false

        return true
    }

    /**
     * Hashes the same three fields that equals compares, so equal descriptors always share a hash.
     */
    override fun hashCode(): kotlin.Int {
        var result = name.hashCode()
        result = 31 * result + optional.hashCode()
        result = 31 * result + type.hashCode()
        return result
    }
}
