/*
 * Orders elements by a prior comparator and, only on ties, by the absolute path string from
 * map.select; a null element sorts before any non-null one.
 */
package ai.jetbrains.code.features.repomap

class RepoMapComparePathsByScoreAndAbsolutePathInlinedThenByClosure<T : Any>(
    private val thisThenBy: Comparator<T>,
    private val map: RepoMap<T, *>
) : Comparator<T> {
    override fun compare(a: T?, b: T?): Int {
        val previousCompare = thisThenBy.compare(a, b)
        // Ties are broken by the absolute path
        return if (previousCompare != 0) previousCompare
        else compareValuesBy(a, b) { it?.let(map.select::toAbsolutePathString) }
    }
}
