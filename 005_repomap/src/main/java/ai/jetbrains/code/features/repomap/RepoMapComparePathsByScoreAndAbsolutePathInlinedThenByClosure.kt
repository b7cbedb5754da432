/*
 * Compares arbitrary values with the supplied comparator first, and breaks ties by the absolute
 * path string that the RepoMap's fs produces for each value.
 */
package ai.jetbrains.code.features.repomap

internal class RepoMapComparePathsByScoreAndAbsolutePathInlinedThenByClosure(val thenBy: Comparator<Any?>, val repoMap: RepoMap) : Comparator<Any?> {
  override fun compare(a: Any?, b: Any?): Int {
    return run {
      thenBy.compare(a, b).takeIf { it != 0 }?.let { previousCompare ->
        return@run previousCompare
      }
      val comparable = repoMap.fs.toAbsolutePathString(a)
      compareValues(comparable, repoMap.fs.toAbsolutePathString(b))
    }
  }
}
