/*
 * Builds an anonymous, lock-guarded cache with nulls over a map from
 * StandardCacheStandardCacheDataClosure1x1. When maxMillis is given, each put also drops stale
 * entries from the front of the map's iteration order.
 */
@file:JvmName("StandardCacheKt")

package ai.grazie.utils.cache

import ai.grazie.utils.mpp.time.Time

public fun <Key : Any, Value> standardCache(total: Int, maxMillis: Int? = null): CacheWithNulls<Key, Value> {
    return object : CacheWithNulls<Key, Value> {
        /**
         * The second argument is a quarter of total but never below 16, so total 100 gives 25 and
         * total 40 gives 16.
         */
        private val data: MutableMap<Key, CacheValue.WithTime<Value>> =
            StandardCacheStandardCacheDataClosure1x1(total, (total / 4).coerceAtLeast(16))

        override fun get(key: Key): Wrapper<Value>? {
            synchronized(this) {
                return data[key]?.toWrapper()
            }
        }

        override fun put(key: Key, value: Value?) {
            synchronized(this) {
                // Removing the key before inserting it makes an overwrite a fresh insertion rather
                // than an in-place update.
                data.remove(key)
                data[key] = CacheValue.WithTime.Default(value)
                if (maxMillis != null) {
                    val now = Time.epochMillis()
                    val border = now - maxMillis
                    val iterator = data.entries.iterator()
                    // The loop stops at the first entry whose epoch is not older than the border.
                    // For example, with maxMillis 1000 and now 5000 the border is 4000, so leading
                    // entries at 3500 are removed and the loop halts at one at 4200. Older entries
                    // after that point stay.
                    while (iterator.hasNext() && iterator.next().value.epoch < border) {
                        iterator.remove()
                    }
                }
            }
        }

        override fun invalidate(key: Key) {
            synchronized(this) {
                data.remove(key)
            }
        }

        override fun clear() {
            synchronized(this) {
                data.clear()
            }
        }

        /**
         * The loader is called at most once per missing key. It runs inside the lock, so
         * concurrent callers for any key block until it returns.
         */
        override fun getOrPut(key: Key, loader: () -> Value): Wrapper<Value> {
            synchronized(this) {
                if (get(key) == null) {
                    put(key, loader())
                }
                return get(key)!!
            }
        }
    }
}
