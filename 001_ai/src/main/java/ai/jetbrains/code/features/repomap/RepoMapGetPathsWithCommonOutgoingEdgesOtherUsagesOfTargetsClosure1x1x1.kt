package ai.jetbrains.code.features.repomap

internal class RepoMapGetPathsWithCommonOutgoingEdgesOtherUsagesOfTargetsClosure1x1x1(private val map: RepoMap) :
    (LabeledEdge) -> Node {
    /**
     * Maps an edge to its source node in the map.
     */
    override fun invoke(it: LabeledEdge) = map.getEdgeSource(it)
}
