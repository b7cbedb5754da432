/*
 * Compares labeled edges with the supplied comparator first, and only when it reports a tie orders
 * them by their labels joined into one string.
 */
package ai.jetbrains.code.features.repomap

internal class RepoMapCompareEdgesByWeightAndNodeInlinedThenByClosure(val thenBy: Comparator<LabeledEdge>) : Comparator<LabeledEdge> {
  override fun compare(a: LabeledEdge, b: LabeledEdge): Int {
    thenBy.compare(a, b).takeIf { it != 0 }?.let { previousCompare ->
      return previousCompare
    }
    val aJoinToString = a.labels.joinToString()
    return compareValues(aJoinToString, b.labels.joinToString())
  }
}
