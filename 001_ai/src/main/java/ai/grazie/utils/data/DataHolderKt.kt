/*
 * Reads typed values out of a DataHolder and wraps a JsonObject as one.
 */
@file:JvmName("DataHolderKt")

package ai.grazie.utils.data

import ai.grazie.utils.json.JSON
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject

/**
 * An absent key and an explicit JsonNull are handled differently: only an absent key can throw. A
 * key stored as null always yields null.
 */
public inline fun <reified T: Any> DataHolder.getValue(
    key: String,
    failIfNotFound: Boolean = true
): T? {
    return when (val result = get(key)) {
        null -> if (failIfNotFound) {
            throw IllegalArgumentException("Failed to find parameter '$key'")
        } else {
            null
        }

        is JsonNull -> null
        else -> try {
            JSON.Default.parse(result)
        } catch (e: Exception) {
            throw IllegalArgumentException("Failed to read parameter '$key' as ${T::class.simpleName}", e)
        }
    }
}

public fun JsonObject.asDataHolder(): DataHolder {
    return DataHolder(this)
}
