/*
 * Maps a labeled edge to its source path, as the map reports it.
 */
package ai.jetbrains.code.features.repomap

internal class RepoMapGetPathsWithCommonOutgoingEdgesOtherUsagesOfTargetsClosure1x1x1<Path : Any>(private val map: RepoMap<Path, *>) :
    (LabeledEdge) -> Path {
    override fun invoke(it: LabeledEdge) = map.getEdgeSource(it)
}
