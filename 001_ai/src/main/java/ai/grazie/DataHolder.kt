package ai.grazie

import java.util.concurrent.ConcurrentHashMap

/**
 * Holds values of any type under typed keys. The values are not part of equality.
 */
open class DataHolder {
    /** A key compares by identity, so each instance stands for one value. */
    open class Key<T>

    private val data = ConcurrentHashMap<Key<*>, Any>()

    @Suppress("UNCHECKED_CAST")
    operator fun <T> get(key: Key<T>): T? = data[key] as T?

    operator fun <T> set(key: Key<T>, value: T?) = put(key, value)

    /** A null [value] removes the key. */
    fun <T> put(key: Key<T>, value: T?) {
        /**
         * ConcurrentHashMap takes no null values, so a null value removes the key instead of being
         * stored.
         */
        if (value == null) data.remove(key) else data[key] = value
    }

    /** Copies every value of [other] into this holder. */
    fun putAll(other: DataHolder) {
        // A key present in both holders ends up with the value from other.
        data.putAll(other.data)
    }
}
