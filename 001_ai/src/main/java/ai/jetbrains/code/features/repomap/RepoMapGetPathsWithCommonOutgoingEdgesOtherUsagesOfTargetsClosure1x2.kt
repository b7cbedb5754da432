package ai.jetbrains.code.features.repomap

internal class RepoMapGetPathsWithCommonOutgoingEdgesOtherUsagesOfTargetsClosure1x2(private val origin: Node) :
    (Node) -> Boolean {
    /**
     * Keeps every node except the origin itself.
     */
    override fun invoke(it: Node): Boolean = it != origin
}
