package ai.grazie.code.ml.fuzzy.resolve

import java.util.LinkedHashMap

// Access-ordered map that drops its eldest entry once the provider's cache size is exceeded.
class FuzzyResolveFeatureProviderFileTreeDistanceCacheClosure internal constructor(
    private val provider: FuzzyResolveFeatureProvider,
    initialCapacity: Int
) : LinkedHashMap<Pair<String, String>, Int>(initialCapacity, .75f, true) {
    /**
     * With access order on, the eldest entry is the least recently used one; it is removed only
     * after an insertion pushes size above the provider's limit.
     */
    override fun removeEldestEntry(eldest: Map.Entry<Pair<String, String>, Int>): Boolean {
        return size > provider.fileTreeDistanceCacheSize
    }
}
