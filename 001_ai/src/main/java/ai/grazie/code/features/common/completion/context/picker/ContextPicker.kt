package ai.grazie.code.features.common.completion.context.picker

import ai.grazie.code.features.common.completion.context.CollectedContext
import ai.grazie.code.features.common.completion.context.ContextType
import ai.grazie.code.features.common.completion.context.PickerKey
import ai.grazie.code.features.common.completion.context.scorer.MetricKey

/** Chooses the contexts to keep from the scored ones. */
interface ContextPicker<Path> {
    suspend fun pick(contexts: List<CollectedContext<Path>>): List<CollectedContext<Path>>
}

/**
 * Each picker chooses from all contexts; a context is kept once, marked with the first picker
 * that chose it, in the pickers' order.
 */
suspend fun <Path> List<CollectedContext<Path>>.pick(pickers: List<ContextPicker<Path>>): List<CollectedContext<Path>> {
    // Insertion order puts earlier pickers' choices first, and the set drops repeats.
    val picked = LinkedHashSet<CollectedContext<Path>>()
    for (picker in pickers) {
        for (context in picker.pick(this)) {
            // The mark is set only on the first add, so a later picker that chooses an already
            // added context does not overwrite it.
            if (picked.add(context)) context[PickerKey] = picker
        }
    }
    return picked.toList()
}

/**
 * These pickers hold no state and never look at the path, so one instance serves every Path type
 * through the casts below.
 */
private object AllContextPicker : ContextPicker<Any?> {
    override suspend fun pick(contexts: List<CollectedContext<Any?>>): List<CollectedContext<Any?>> = contexts
}

private object NoContextPicker : ContextPicker<Any?> {
    override suspend fun pick(contexts: List<CollectedContext<Any?>>): List<CollectedContext<Any?>> = emptyList()
}

/** Keeps every context; one shared instance. */
@Suppress("UNCHECKED_CAST")
fun <Path> allContextPicker(): ContextPicker<Path> = AllContextPicker as ContextPicker<Path>

/** Keeps nothing; one shared instance. */
@Suppress("UNCHECKED_CAST")
fun <Path> noContextPicker(): ContextPicker<Path> = NoContextPicker as ContextPicker<Path>

/** Whether a context is of [type]. */
internal class ByContextTypePickerClosure<Path>(private val type: ContextType) : suspend (CollectedContext<Path>) -> Boolean {
    override suspend fun invoke(context: CollectedContext<Path>): Boolean = context.type == type
}

/** Whether a context has the metric, at [threshold] or better where one is given. */
internal class MetricFilteringSortingPickerClosure<Path, T>(
    private val metricKey: MetricKey<T>,
    private val threshold: T?,
) : suspend (CollectedContext<Path>) -> Boolean {
    override suspend fun invoke(context: CollectedContext<Path>): Boolean {
        val value = context[metricKey] ?: return false
        // The comparator orders values from worse to better, so a result of 0 or more keeps values
        // at the threshold or better. For PathDistanceKey, this means a distance no greater than
        // the threshold.
        return threshold == null || metricKey.comparator.compare(value, threshold) >= 0
    }
}
