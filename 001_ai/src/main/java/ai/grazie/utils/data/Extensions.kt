/*
 * Turns the deprecated value descriptors into attribute descriptors, and turns the JSON fields of
 * a DataHolder into an Attributes map. Iterating a DataHolder yields field and value pairs. Each
 * pair is sorted by its JSON kind into a typed key and value, then the collected map is wrapped in
 * Attributes.
 */
package ai.grazie.utils.data

import ai.grazie.utils.attributes.AttributeDescriptor
import ai.grazie.utils.attributes.Attributes
import ai.grazie.utils.json.JSON
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.double
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.int
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.long
import kotlinx.serialization.json.longOrNull

/**
 * Chooses the attribute variant from the descriptor subclass and its optional flag, so
 * ValueDescriptor.Int("n", optional = true) gives OptInt("n"). No else branch is needed because
 * ValueDescriptor is sealed.
 */
public fun ValueDescriptor<*>.toAttributeDescriptor(): AttributeDescriptor<*, *, *> {
    val optional = this.optional
    return when (this) {
        is ValueDescriptor.Int -> if (optional)
            AttributeDescriptor.OptInt(name)
        else
            AttributeDescriptor.Int(name)

        is ValueDescriptor.Bool -> if (optional)
            AttributeDescriptor.OptBool(name)
        else
            AttributeDescriptor.Bool(name)

        is ValueDescriptor.Json -> if (optional)
            AttributeDescriptor.OptRawJson(name)
        else
            AttributeDescriptor.RawJson(name)

        is ValueDescriptor.Text -> if (optional)
            AttributeDescriptor.OptText(name)
        else
            AttributeDescriptor.Text(name)
    }
}

public fun DataHolder.toAttributes(): Attributes {
    val attributes = buildMap {
        for ((field, value) in this@toAttributes) {
            if (value is JsonPrimitive) {
                // Null values produce no attribute
                if (value is JsonNull) continue

                // Strings are tested first so that quoted text such as "true" or "5" stays Text
                // instead of becoming Bool or Long.
                if (value.isString)
                    put(Attributes.Key.Text(field), Attributes.Value.Text(value.content))
                else if (value.booleanOrNull != null)
                    put(Attributes.Key.Bool(field), Attributes.Value.Bool(value.boolean))
                else if (value.intOrNull != null)
                    // Int-sized numbers are widened, so 7 and 5000000000 both end up under a Long
                    // key.
                    put(Attributes.Key.Long(field), Attributes.Value.Long(value.int.toLong()))
                else if (value.longOrNull != null)
                    put(Attributes.Key.Long(field), Attributes.Value.Long(value.long))
                else if (value.doubleOrNull != null)
                    // Numbers that do not parse as a long, such as 1.5, fall through to Double.
                    put(Attributes.Key.Double(field), Attributes.Value.Double(value.double))
                else
                    error("Unable to convert primitive to attribute")
            } else {
                // Objects and arrays are kept as their serialized JSON text under a Json key.
                put(Attributes.Key.Json(field), Attributes.Value.Json(JSON.Default.string(value)))
            }
        }
    }
    return Attributes(attributes)
}
