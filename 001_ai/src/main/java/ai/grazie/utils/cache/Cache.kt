package ai.grazie.utils.cache

import ai.grazie.utils.mpp.time.Time
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/** A cached value; [value] may be null where the cache keeps nulls. */
data class Wrapper<V>(val value: V)

/** A cache that may keep null values, so a stored null and a missing key differ. */
interface CacheWithNulls<K : Any, V> {
    /**
     * Null means the key is missing. A Wrapper holding null means a null was stored.
     */
    fun get(key: K): Wrapper<V>?
    fun put(key: K, value: V?)
    fun invalidate(key: K)
    fun getOrPut(key: K, loader: () -> V): Wrapper<V>
    fun clear()
}

/** A cache of non-missing values. */
interface Cache<K : Any, V> {
    fun get(key: K): V?
    fun put(key: K, value: V)
    fun invalidate(key: K)
    fun getOrPut(key: K, loader: () -> V): V
    fun clear()
}

class CacheWithNullsAdapter<K : Any, V>(private val cache: CacheWithNulls<K, V>) : Cache<K, V> {
    /**
     * Here a stored null and a missing key both come back as null.
     */
    override fun get(key: K): V? = cache.get(key)?.value
    override fun put(key: K, value: V) = cache.put(key, value)
    override fun invalidate(key: K) = cache.invalidate(key)
    override fun getOrPut(key: K, loader: () -> V): V = cache.getOrPut(key, loader).value
    override fun clear() = cache.clear()
}

/** A cache whose entries, once put, are never replaced. */
interface ImmutableCache<K : Any, V> {
    fun get(key: K): V?
    fun getOrPut(key: K, loader: () -> V): V
}

class StandardImmutableCache<K : Any, V>(condition: CacheCondition<K, CacheValue.WithTime<V>>) : ImmutableCache<K, V> {
    private val cache = StandardCache<K, V>(condition)
    override fun get(key: K): V? = cache.get(key)?.value
    override fun getOrPut(key: K, loader: () -> V): V = cache.getOrPut(key, loader).value
}

/** A value with the time it was stored. */
sealed class CacheValue<V> {
    abstract val value: V?
    fun toWrapper(): Wrapper<V> {
        // The cast only satisfies the type checker. A stored null passes through as null inside
        // the Wrapper.
        @Suppress("UNCHECKED_CAST")
        return Wrapper(value as V)
    }

    abstract class WithTime<V> : CacheValue<V>() {
        abstract val epoch: Long

        /**
         * The epoch defaults to the moment the value is created. MaxItem drops the entries with
         * the smallest epoch first.
         */
        class Default<V>(override val value: V?, override val epoch: Long = Time.epochMillis()) : WithTime<V>()
    }
}

/** Tells which entries a cache drops after a put. */
fun interface CacheCondition<K, V> {
    /** The keys of [data] to drop; the keys in [keep] stay. */
    fun toFilterOut(data: Map<K, V>, keep: Set<K>): Collection<K>

    /** Keeps at most [total] entries, dropping the oldest first. */
    class MaxItem<K, V : CacheValue.WithTime<*>>(private val total: Int) : CacheCondition<K, V> {
        override fun toFilterOut(data: Map<K, V>, keep: Set<K>): Collection<K> {
            // Example: with total 3 and 5 entries, excess is 2, so the two oldest entries outside
            // keep are dropped.
            val excess = data.size - total
            if (excess <= 0) return emptyList()
            // When keep covers most entries, fewer than excess keys come back and the size can
            // stay above total.
            return data.entries.filter { it.key !in keep }.sortedBy { it.value.epoch }.take(excess).map { it.key }
        }
    }
}

/**
 * The LRU map of [standardCache]: insertion ordered, dropping its eldest entry past [total].
 */
internal class StandardCacheStandardCacheDataClosure1x1<K, V>(private val total: Int, initialCapacity: Int) :
    LinkedHashMap<K, V>(initialCapacity) {
    /**
     * This runs after each insertion. The map was built without access order, so with total 2 a
     * third new key evicts the first one inserted, whether or not it was read.
     */
    override fun removeEldestEntry(eldest: MutableMap.MutableEntry<K, V>?): Boolean = size > total
}

/** A cache for suspending callers; loads of one cache run one at a time. */
interface SuspendableCache<K : Any, V> {
    suspend fun get(key: K): V?
    suspend fun put(key: K, value: V)
    suspend fun invalidate(key: K)
    suspend fun getOrPut(key: K, loader: suspend () -> V): V
    suspend fun clear()
}

fun <K : Any, V> standardSuspendableCache(total: Int, maxMillis: Int? = null): SuspendableCache<K, V> = object : SuspendableCache<K, V> {
    private val cache = standardCache<K, V>(total, maxMillis)
    // One mutex guards every call, so the loader runs under the lock. Other callers wait for a
    // slow load, and concurrent getOrPut calls for one key load it once. A loader must not call
    // this cache, because Mutex is not reentrant and the call would suspend forever.
    private val mutex = Mutex()

    override suspend fun get(key: K): V? = mutex.withLock { cache.get(key)?.value }
    override suspend fun put(key: K, value: V) = mutex.withLock { cache.put(key, value) }
    override suspend fun invalidate(key: K) = mutex.withLock { cache.invalidate(key) }
    override suspend fun clear() = mutex.withLock { cache.clear() }
    override suspend fun getOrPut(key: K, loader: suspend () -> V): V = mutex.withLock {
        // On a hit the loader is not called.
        cache.get(key)?.let { return@withLock it.value }
        // If the loader throws, nothing is put and withLock releases the mutex.
        loader().also { cache.put(key, it) }
    }
}
