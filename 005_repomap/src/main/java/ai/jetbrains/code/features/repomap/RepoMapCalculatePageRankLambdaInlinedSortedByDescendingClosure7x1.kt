/*
 * Orders pairs by their second component, read as a Double, largest value first.
 */
package ai.jetbrains.code.features.repomap

internal class RepoMapCalculatePageRankLambdaInlinedSortedByDescendingClosure7x1 : Comparator<Pair<*, *>> {
  override fun compare(a: Pair<*, *>, b: Pair<*, *>): Int {
    return compareValues(b.second as Double, a.second as Double)
  }
}
