/*
 * Searches directory trees depth-first and emits matching paths into a Kotlin flow. A path matches
 * either when its words fit the query words in order by prefix, or when it passes a glob filter.
 * Both public searches first collapse nested roots and combine the caller's filter with the global
 * exclusion filter. They then hand one collector to a recursive walker, and every level of that
 * walker shares a running count of visited entries. The walk stops once the count reaches
 * preFilterLimit, and take(limit) cancels it once enough paths have been emitted.
 */
package ai.grazie.code.files.model.search.scan

import ai.grazie.code.files.model.components
import ai.grazie.code.files.model.isDirectory
import ai.grazie.code.files.model.isFile
import ai.grazie.code.files.model.isSameOrInside
import ai.grazie.code.files.model.FileSystemProvider
import ai.grazie.code.files.model.filter.TraversalFilter
import ai.grazie.code.files.model.filter.absolute
import ai.grazie.code.files.model.filter.and
import ai.grazie.code.files.model.filter.glob
import ai.grazie.code.files.model.search.FileSearchProvider
import ai.grazie.code.insight.model.WorkspaceProvider

import kotlinx.coroutines.yield
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.toList

/**
 * preFilterLimit caps the entries counted during one search, not the number of results;
 * globalFilter is and-ed with the filter of every call.
 */
class ScanFileSearchProvider<Path>(
  private val select: FileSystemProvider.Select<Path>,
  private val roots: List<Path>,
  private val preFilterLimit: Int = 1000,
  private val globalFilter: TraversalFilter<Path> = TraversalFilter.Any(),
) : FileSearchProvider<Path> {
  init {
    require(preFilterLimit > 0) { "preFilterLimit must be > 0" }
  }

  companion object {
    /**
     * Reads the workspace roots once, so roots added to the workspace later are not searched by
     * this instance; exclusions come from a FileExclusionFilter over the same provider.
     */
    suspend operator fun <Path> invoke(
      select: FileSystemProvider.Select<Path>,
      workspaceProvider: WorkspaceProvider<Path>,
      preFilterLimit: Int = 1000,
    ): ScanFileSearchProvider<Path> {
      return ScanFileSearchProvider(
        select = select,
        roots = workspaceProvider.workspaceRoots().toList(),
        preFilterLimit = preFilterLimit,
        globalFilter = FileExclusionFilter(workspaceProvider),
      )
    }
  }

  override suspend fun searchFiles(
    query: List<String>,
    type: FileSearchProvider.Type,
    limit: Int,
    filter: TraversalFilter<Path>,
  ): Flow<Path> {
    // An empty query starts no walk; a non-empty query whose parts yield no words still walks, but
    // emits nothing because matchesPathQuery returns false.
    if (query.isEmpty()) return emptyFlow()
    // take cancels the walk after limit emissions, and it throws IllegalArgumentException for a
    // limit that is not positive.
    return flow {
      searchIn(this, topmostRootsOnly(roots), type, query, preFilterLimit, filter and globalFilter)
    }.take(limit)
  }

  override suspend fun searchByGlob(
    pattern: String,
    type: FileSearchProvider.Type,
    limit: Int,
    caseSensitive: Boolean,
    filter: TraversalFilter<Path>,
  ): Flow<Path> {
    // The glob only decides which visited entries are emitted; it does not prune, so non-matching
    // subtrees are still walked and counted.
    return flow {
      searchIn(
        collector = this,
        files = topmostRootsOnly(roots),
        type = type,
        glob = absolute(glob(pattern, caseSensitive)),
        preFilterLimit = preFilterLimit,
        filter = filter and globalFilter
      )
    }.take(limit)
  }

  /**
   * Returns how many unhidden entries this call and its descendants counted; the caller adds that
   * to its own tally and passes the running total down, so every level checks the same budget.
   */
  private suspend fun searchIn(
    collector: FlowCollector<Path>,
    files: List<Path>,
    type: FileSearchProvider.Type,
    pathQuery: List<String>,
    preFilterLimit: Int,
    filter: TraversalFilter<Path>,
    filesTraversed: Int = 0,
  ): Int {
    // get us out if coroutine was canceled
    yield()

    if (filesTraversed >= preFilterLimit) return 0
    var filesTraversedLocally = 0
    for (file in files) {
      // Hidden entries are neither counted nor descended into.
      if (filter.hide(file, select)) continue
      // The entry that brings the total to preFilterLimit is counted but not examined: with a
      // limit of 3, entries one and two are checked and the third returns. The parent adds that
      // count, reaches the limit on its next entry and unwinds as well.
      filesTraversedLocally++
      if (filesTraversed + filesTraversedLocally >= preFilterLimit) return filesTraversedLocally
      val isMatchingType = when (type) {
        FileSearchProvider.Type.Files -> select.isFile(file)
        FileSearchProvider.Type.Directories -> select.isDirectory(file)
        FileSearchProvider.Type.FilesAndDirectories -> true
      }
      // Tests against every configured root, not just the topmost ones, so a path is emitted if
      // its words fit relative to any root.
      if (isMatchingType && roots.any { root -> matchesPathQuery(file, root, pathQuery) }) {
        collector.emit(file)
      }

      if (select.isDirectory(file)) {
        // Children are filtered here and checked again by hide at the start of the recursive call.
        val children = select.list(file).filter { child -> filter.show(child, select) }
        filesTraversedLocally += searchIn(collector, children, type, pathQuery, preFilterLimit, filter, filesTraversed + filesTraversedLocally)
      }
    }
    return filesTraversedLocally
  }

  private suspend fun searchIn(
    collector: FlowCollector<Path>,
    files: List<Path>,
    type: FileSearchProvider.Type,
    glob: TraversalFilter<Path>,
    preFilterLimit: Int,
    filter: TraversalFilter<Path>,
    filesTraversed: Int = 0,
  ): Int {
    // get us out if coroutine was canceled
    yield()

    if (filesTraversed >= preFilterLimit) return 0
    var filesTraversedLocally = 0
    for (file in files) {
      if (filter.hide(file, select)) continue
      filesTraversedLocally++
      if (filesTraversed + filesTraversedLocally >= preFilterLimit) return filesTraversedLocally
      val isMatchingType = when (type) {
        FileSearchProvider.Type.Files -> select.isFile(file)
        FileSearchProvider.Type.Directories -> select.isDirectory(file)
        FileSearchProvider.Type.FilesAndDirectories -> true
      }
      if (isMatchingType && glob.show(file, select)) {
        collector.emit(file)
      }
      if (select.isDirectory(file)) {
        val children = select.list(file).filter { child -> filter.show(child, select) }
        filesTraversedLocally += searchIn(collector, children, type, glob, preFilterLimit, filter, filesTraversed + filesTraversedLocally)
      }
    }
    return filesTraversedLocally
  }

  /**
   * Drops one fewer component than the root has, so the root's own last component stays
   * searchable. Each path word can consume only the next pending query word, and all query words
   * must be consumed in order. Example: query words [sr, ma] against path words [proj, src,
   * main.kt] gives true, since src consumes sr and main.kt consumes ma; [ma, sr] gives false.
   */
  private suspend fun matchesPathQuery(path: Path, root: Path, pathQuery: List<String>): Boolean {
    // parts of path in the root dir
    val pathWords = path.components(select)
      .drop((root.components(select).size - 1).coerceAtLeast(0))
      .flatMap { c -> toWords(c).toList() }
    val leftQueryWords = pathQuery.flatMap { part -> toWords(part).toList() }.toMutableList()
    if (leftQueryWords.isEmpty()) return false
    for (pathWord in pathWords) {
      if (pathWord.startsWith(leftQueryWords.first())) {
        leftQueryWords.removeFirst()
      }
      if (leftQueryWords.isEmpty()) return true
    }
    return false
  }

  /**
   * Nested roots are collapsed to their outermost ancestor so no subtree is walked twice; the
   * comparison is a string prefix on absolute paths that ends at a path separator.
   */
  private fun topmostRootsOnly(roots: List<Path>): List<Path> {
    // Example: roots [/a/b, /a, /c] first keep /a/b, then /a drops it, then /c is added, giving
    // [/a, /c].
    val result = ArrayList<Path>()
    for (path in roots) {
      var willAdd = true
      val resultIterator = result.iterator()
      while (resultIterator.hasNext()) {
        val resultPath = select.toAbsolutePathString(resultIterator.next())
        // A kept entry that isSameOrInside the new root is removed, and continue skips the second
        // test for that entry.
        if (isSameOrInside(resultPath, select.toAbsolutePathString(path))) {
          resultIterator.remove()
          continue
        }
        if (isSameOrInside(select.toAbsolutePathString(path), resultPath)) {
          willAdd = false
        }
      }
      if (willAdd) {
        result.add(path)
      }
    }
    return result
  }

  /**
   * Both the path and the query go through this lowercasing, so matching ignores case; a query
   * part such as "Foo Bar" is split into two words before the closures run.
   */
  private fun toWords(text: String): Sequence<String> = text.lowercase().splitToSequence(" ")
    .filter(ScanFileSearchProviderMatchesPathQueryToWordsClosure)
    .flatMap(ScanFileSearchProviderMatchesPathQueryToWordsClosure2)
}
