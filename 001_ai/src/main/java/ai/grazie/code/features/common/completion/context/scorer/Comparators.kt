/*
 * Orders collected contexts by a metric from highest to lowest. Values under the optional
 * threshold count as missing, and missing values sort last.
 */
package ai.grazie.code.features.common.completion.context.scorer

import ai.grazie.code.features.common.completion.context.CollectedContext
import kotlin.comparisons.nullsFirst

fun <Path, Metric : Any> MetricKey<Metric>.contextDescendingComparator(threshold: Metric? = null): Comparator<CollectedContext<Path>> {
  val comparator = nullsFirst(this.comparator)

  // Metrics below the threshold count as missing and sort like nulls
  return Comparator { a, b ->
    val v1 = b[this]?.takeIf {
      threshold == null || this.comparator.compare(it, threshold) >= 0
    }
    val v2 = a[this]?.takeIf {
      threshold == null || this.comparator.compare(it, threshold) >= 0
    }

    comparator.compare(v1, v2)
  }
}

@Suppress("UNCHECKED_CAST")
fun <T> dummyComparator() = DummyComparator as Comparator<T>
