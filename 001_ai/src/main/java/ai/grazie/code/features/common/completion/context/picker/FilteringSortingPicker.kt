/*
 * Picker that narrows a list of collected contexts through a fixed pipeline: filter, cap, sort,
 * cap, with each step skipped when its parameter is null.
 */
package ai.grazie.code.features.common.completion.context.picker

import ai.grazie.code.features.common.completion.context.CollectedContext

internal class FilteringSortingPicker<Path>(
  private val filter: (suspend (CollectedContext<Path>) -> Boolean)?,
  private val comparator: Comparator<CollectedContext<Path>>?,
  private val preSortLimit: Int? = null,
  private val postSortLimit: Int? = null
) : ContextPicker<Path> {
  override suspend fun pick(contexts: List<CollectedContext<Path>>): List<CollectedContext<Path>> {
    val filtered = if (filter != null)
      contexts.filter { filter.invoke(it) }
    else
      contexts
    // The cap keeps a prefix in input order, not the best items. For example, with 6 filtered
    // items and preSortLimit 4, the first 4 are sorted, and postSortLimit 2 then returns the top
    // 2.
    val preSorted = if (preSortLimit != null)
      filtered.take(preSortLimit)
    else
      filtered

    // Stable sort!
    val sorted = if (comparator != null)
      // Ties keep their filtered order.
      preSorted.sortedWith(comparator)
    else
      preSorted

    // A negative limit makes take throw.
    return if (postSortLimit != null)
      sorted.take(postSortLimit)
    else
      sorted
  }
}
