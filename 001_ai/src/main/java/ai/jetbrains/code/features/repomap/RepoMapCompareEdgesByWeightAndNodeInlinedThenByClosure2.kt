package ai.jetbrains.code.features.repomap

/**
 * Extends an edge comparator with a final tie-break on the absolute path of each edge's source or
 * target node.
 */
class RepoMapCompareEdgesByWeightAndNodeInlinedThenByClosure2<T, Path : Any>(
    private val thisThenBy: Comparator<T>,
    private val map: RepoMap<Path, *>,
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
            map.nodeOf(a as LabeledEdge, useTargetNode),
            map.nodeOf(b as LabeledEdge, useTargetNode)
        ) { map.select.toAbsolutePathString(it) }
    }
}
