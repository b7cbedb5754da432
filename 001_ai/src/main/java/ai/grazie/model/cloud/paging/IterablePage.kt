package ai.grazie.model.cloud.paging

import kotlinx.serialization.Serializable

/**
 * A simple pagination object that only supports iterations. No random access possible.
 */
@Serializable
data class IterablePage<T>(
    val startExclusive: T?,
    val size: Int
) {
    /**
     * Only the cursor is transformed; size is kept, and a null start stays null without calling
     * transform.
     */
    fun <E> map(transform: (T) -> E) = IterablePage(startExclusive?.let(transform), size)

    companion object {
        // A null startExclusive marks the first page, since nothing precedes it.
        fun <T> start(size: Int) = IterablePage<T>(null, size)
    }
}
