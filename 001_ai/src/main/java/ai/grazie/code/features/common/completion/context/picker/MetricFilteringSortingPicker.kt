/*
 * Picker that filters and orders contexts by one metric, delegating to FilteringSortingPicker.
 */
package ai.grazie.code.features.common.completion.context.picker

import ai.grazie.code.features.common.completion.context.scorer.MetricKey
import ai.grazie.code.features.common.completion.context.scorer.contextDescendingComparator

internal class MetricFilteringSortingPicker<Path, T : Any>(
  val metricKey: MetricKey<T>,
  val threshold: T? = null,
  val preSortLimit: Int? = null,
  val postSortLimit: Int? = null
) : ContextPicker<Path> by FilteringSortingPicker(
  MetricFilteringSortingPickerClosure(metricKey, threshold),
  metricKey.contextDescendingComparator(threshold),
  preSortLimit = preSortLimit,
  postSortLimit = postSortLimit
)
