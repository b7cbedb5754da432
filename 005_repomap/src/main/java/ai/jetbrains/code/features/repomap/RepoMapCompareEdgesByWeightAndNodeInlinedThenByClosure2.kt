/*
 * Compares labeled edges with the supplied comparator first, and on a tie orders them by the
 * absolute path string of the node RepoMap returns for each edge.
 */
package ai.jetbrains.code.features.repomap

internal class RepoMapCompareEdgesByWeightAndNodeInlinedThenByClosure2(
  val thenBy: Comparator<LabeledEdge>,
  val repoMap: RepoMap,
  val useTargetNode: Boolean) : Comparator<LabeledEdge> {
  override fun compare(a: LabeledEdge, b: LabeledEdge): Int {
    return run {
      thenBy.compare(a, b).takeIf { it != 0 }?.let { previousCompare ->
        return@run previousCompare
      }
      // Both edges go through the same node lookup with the same useTargetNode flag, so the two
      // path strings compared are of the same kind.
      val repoMapEdgeNode =
        repoMap.fs.toAbsolutePathString(RepoMap.compareEdgesByWeightAndNodeNode(a, useTargetNode, repoMap))
      compareValues(
        repoMapEdgeNode,
        repoMap.fs.toAbsolutePathString(RepoMap.compareEdgesByWeightAndNodeNode(b, useTargetNode, repoMap)))
    }
  }
}
