package ai.grazie.code.features.common.completion

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.time.Duration

/** The size of the intersection of two sets over the size of their union (0 for two empty sets). */
fun <T> calculateIoU(first: Set<T>, second: Set<T>): Double {
    val union = (first union second).size
    // Two empty sets give 0 rather than dividing by zero. For example, {a, b} and {b, c} share 1
    // item out of 3, which gives 0.33.
    return if (union == 0) 0.0 else (first intersect second).size.toDouble() / union
}

@JvmName("calculateIoUWith")
fun <T> Set<T>.calculateIoU(other: Set<T>): Double = calculateIoU(this, other)

/**
 * The distance between two paths given as their components: the steps up from the first to their
 * common directory plus the steps down to the second.
 */
fun calculatePathDistance(first: List<String>, second: List<String>): Int {
    // For example, [a, b, c] and [a, d] share 1 leading component, so the distance is 2 + 1 = 3.
    val common = first.zip(second).takeWhile { (a, b) -> a == b }.size
    return (first.size - common) + (second.size - common)
}

@JvmName("calculatePathDistanceTo")
fun List<String>.calculatePathDistance(other: List<String>): Int = calculatePathDistance(this, other)

/** The items of this flow, each once. */
fun <T> Flow<T>.distinct(): Flow<T> = flow {
    // Every item seen stays in memory until collection ends, and items are compared by equals and
    // hashCode.
    val seen = HashSet<T>()
    collect { if (seen.add(it)) emit(it) }
}

/** The items this flow gives within [timeout]; collection stops quietly when it runs out. */
fun <T> Flow<T>.takeUntilTimeout(timeout: Duration): Flow<T> = flow {
    withTimeoutOrNull(timeout) { collect { emit(it) } }
}
