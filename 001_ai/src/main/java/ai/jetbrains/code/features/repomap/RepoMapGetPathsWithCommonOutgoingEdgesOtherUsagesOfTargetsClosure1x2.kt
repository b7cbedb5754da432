/*
 * Predicate that keeps every path except the origin, compared by structural equality.
 */
package ai.jetbrains.code.features.repomap

internal class RepoMapGetPathsWithCommonOutgoingEdgesOtherUsagesOfTargetsClosure1x2<Path>(private val origin: Path) :
    (Path) -> Boolean {
    override fun invoke(it: Path): Boolean = it != origin
}
