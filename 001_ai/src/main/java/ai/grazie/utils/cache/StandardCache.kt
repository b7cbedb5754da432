/*
 * A thread-safe key-value cache in which every read and write holds the lock on the instance.
 * After each insert, the supplied CacheCondition decides which keys to evict.
 */
package ai.grazie.utils.cache

import java.util.concurrent.ConcurrentHashMap

class StandardCache<Key : Any, Value>(
    private val condition: CacheCondition<Key, CacheValue.WithTime<Value>>
) : CacheWithNulls<Key, Value> {
    /**
     * Each stored value is wrapped in CacheValue.WithTime, so a null Value can still be held in
     * the ConcurrentHashMap.
     */
    private val data = ConcurrentHashMap<Key, CacheValue.WithTime<Value>>()

    override fun get(key: Key): Wrapper<Value>? {
        synchronized(this) {
            return data[key]?.toWrapper()
        }
    }

    override fun put(key: Key, value: Value?) {
        synchronized(this) {
            data[key] = CacheValue.WithTime.Default(value)
            // The condition sees the map after the new entry is added and returns the keys to
            // drop. The second argument is always an empty set.
            condition.toFilterOut(data, setOf()).forEach { data.remove(it) }
        }
    }

    override fun invalidate(key: Key) {
        synchronized(this) {
            data.remove(key)
        }
    }

    /**
     * The loader runs only when get finds no entry. It runs while the lock is held, so other
     * callers wait for it, and the nested get and put calls re-enter the same lock.
     */
    override fun getOrPut(key: Key, loader: () -> Value): Wrapper<Value> {
        synchronized(this) {
            if (get(key) == null) {
                put(key, loader())
            }
            return get(key)!!
        }
    }

    override fun clear() {
        synchronized(this) {
            data.clear()
        }
    }
}
