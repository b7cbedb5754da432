/*
 * Factory functions for the package's cache types. The no-suffix and null-friendly caches both
 * come from standardCache with no time limit; default wraps that cache in CacheWithNullsAdapter.
 */
package ai.grazie.utils.cache

object Caching {
    public fun <Key : Any, Value> immutable(
        total: Int
    ): ImmutableCache<Key, Value> {
        return StandardImmutableCache<Key, Value>(
            CacheCondition.MaxItem(total)
        )
    }

    public fun <Key : Any, Value> suspendable(
        total: Int,
        maxMillis: Int? = null
    ): SuspendableCache<Key, Value> {
        return standardSuspendableCache(total, maxMillis)
    }

    /**
     * With the default total of 100, this returns an adapter over a cache built by withNulls(100).
     */
    public fun <K: Any, V> default(total: Int = 100): Cache<K, V> {
        return CacheWithNullsAdapter(withNulls<K, V>(total))
    }

    public fun <K: Any, V> withNulls(total: Int = 100): CacheWithNulls<K, V> {
        return standardCache(total)
    }
}
