/*
 * Emits context paths for an origin path: each path that getPathsWithCommonOutgoingEdges reports,
 * tagged "CommonOutgoingEdges". Entries are sorted by their count in descending order, and equal
 * counts fall back to the RepoMap's own path comparator.
 */
package ai.jetbrains.code.features.repomap

import ai.grazie.code.features.common.completion.context.path.ContextPath
import ai.grazie.code.features.common.completion.context.path.PathCollector

import kotlinx.coroutines.flow.FlowCollector

internal class RepoMapFindSimilarPlacesPathCollectorClosure<Path : Any>(val repoMap: RepoMap<Path, *>) : PathCollector<Path> {
  override suspend fun FlowCollector<ContextPath<Path>>.emitPaths(origin: Path, offset: Int) {
    val pathComparator = repoMap.comparator()
    // Paths sharing more outgoing edges come first, ties are broken by the path comparator
    val compareByDescending =
      Comparator<Map.Entry<*, *>> { a, b -> compareValues((b.value as Number).toInt(), (a.value as Number).toInt()) }
    val thenBy = object : Comparator<Map.Entry<*, *>> {
      override fun compare(a: Map.Entry<*, *>, b: Map.Entry<*, *>): Int {
        return run {
          compareByDescending.compare(a, b).takeIf { it != 0 }?.let { previousCompare ->
            return@run previousCompare
          }
          // Map entries arrive untyped, so their keys are cast back to Path before the path
          // comparator sees them.
          @Suppress("UNCHECKED_CAST") pathComparator.compare(a.key as Path, b.key as Path)
        }
      }
    }
    // For example, counts {A: 3, B: 1, C: 3} emit A and C first, in path comparator order, then B.
    for (element in repoMap.getPathsWithCommonOutgoingEdges(origin).entries.sortedWith(thenBy)) {
      val path = element.key
      val contextPath = ContextPath(path, "CommonOutgoingEdges")
      emit(contextPath)
    }
  }
}
