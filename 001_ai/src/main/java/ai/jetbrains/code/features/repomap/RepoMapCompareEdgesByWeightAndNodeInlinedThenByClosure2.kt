package ai.jetbrains.code.features.repomap

/**
 * Extends an edge comparator with a final tie-break on the absolute path of each edge's source or
 * target node.
 */
class RepoMapCompareEdgesByWeightAndNodeInlinedThenByClosure2<T>(
    private val thisThenBy: Comparator<T>,
    private val map: RepoMap,
    private val useTargetNode: Boolean
) : Comparator<T> {
    /**
     * Elements must be LabeledEdge; any other type fails the cast once the first comparator
     * returns zero.
     */
    override fun compare(a: T?, b: T?): Int {
        val previousCompare = thisThenBy.compare(a, b)
        // Ties are broken by the absolute path of the edge's source or target node
        return if (previousCompare != 0) previousCompare
        else compareValuesBy(
            compareEdgesByWeightAndNodeNode(a as LabeledEdge, useTargetNode, map),
            compareEdgesByWeightAndNodeNode(b as LabeledEdge, useTargetNode, map)
        ) { map.select.toAbsolutePathString(it) }
    }
}
