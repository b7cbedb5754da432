/*
 * Searches text by walking the file system from a start path, reading each text file line by line
 * and emitting the matches as a flow. Both providers snapshot the workspace roots and build an
 * exclusion filter in their factories. Plain runs the shared recursive searchIn in the companion,
 * which hands every line to a matcher along with its path and zero-based line index. That walk
 * counts the paths it visits and stops once preFilterLimit is reached.
 */
package ai.grazie.code.files.model.search.scan

import ai.grazie.code.files.model.FileMetadata
import ai.grazie.code.files.model.FileSystemProvider.ReadOnly
import ai.grazie.code.files.model.isDirectory
import ai.grazie.code.files.model.isFile
import ai.grazie.code.files.model.filter.TraversalFilter
import ai.grazie.code.files.model.search.TextMatch
import ai.grazie.code.files.model.search.TextSearchProvider
import ai.grazie.code.insight.model.WorkspaceProvider
import kotlinx.coroutines.yield
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.flatMapMerge
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.toList

/**
 * A simple text search provider that performs a linear scan of the file system.
 */
public class ScanTextSearchProvider {

  public class Plain<Path>(
    private val roots: List<Path>,
    private val fs: ReadOnly<Path>,
    private val filter: TraversalFilter<Path>,
    private val preFilterLimit: Int = 1000
  ) : TextSearchProvider.Plain<Path> {
    public companion object {
      /**
       * The roots are collected once here, so roots added to the workspace later are not searched
       * by this instance.
       */
      public suspend operator fun <Path> invoke(
        fs: ReadOnly<Path>, workspaceProvider: WorkspaceProvider<Path>,
        preFilterLimit: Int = 1000
      ): Plain<Path> {
        return Plain(
          roots = workspaceProvider.workspaceRoots().toList(), fs = fs,
          filter = PlainExclusionFilter(workspaceProvider),
          preFilterLimit = preFilterLimit
        )
      }
    }

    override suspend fun searchIn(
      path: Path, query: String,
      recursive: Boolean
    ): Flow<TextMatch<Path>> = flow {
      // When the starting path itself is not shown, the show filter on children is bypassed; a hidden
      // start path is still rejected at the top of the scan, so nothing is emitted for it.
      val ignoreExcluded = !filter.show(path, fs)
      // Every call starts its count at zero, so the limit applies per searched start path.
      searchIn(path, recursive, fs, filter, preFilterLimit, ignoreExcluded = ignoreExcluded, matcher = ScanTextSearchProviderPlainSearchInClosure2x1(query))
    }

    override suspend fun searchEverywhere(query: String): Flow<TextMatch<Path>> {
      // flatMapMerge collects the roots concurrently, so matches from different roots may
      // interleave. Each root also gets its own traversal limit.
      return roots.asFlow().flatMapMerge {
        searchIn(it, query, recursive = true)
      }
    }
  }

  public class Regex<Path>(
    private val roots: List<Path>,
    internal val fs: ReadOnly<Path>,
    internal val filter: TraversalFilter<Path>,
    internal val preFilterLimit: Int = 1000
  ) : TextSearchProvider.Regex<Path> {

    public companion object {
      public suspend operator fun <Path> invoke(
        fs: ReadOnly<Path>, workspaceProvider: WorkspaceProvider<Path>,
        preFilterLimit: Int = 1000
      ): Regex<Path> {
        return Regex(
          roots = workspaceProvider.workspaceRoots().toList(), fs = fs,
          filter = RegexExclusionFilter(workspaceProvider),
          preFilterLimit = preFilterLimit
        )
      }
    }

    override suspend fun searchIn(
      path: Path, regex: kotlin.text.Regex,
      recursive: Boolean
    ): Flow<TextMatch<Path>> {
      // The closure is the flow's body, so it runs again on each collection of the returned flow.
      return flow(ScanTextSearchProviderRegexSearchInClosure2(path, recursive, this, regex))
    }

    override suspend fun searchEverywhere(regex: kotlin.text.Regex): Flow<TextMatch<Path>> {
      return roots.asFlow().flatMapMerge {
        searchIn(it, regex, recursive = true)
      }
    }
  }

  internal companion object {
    internal suspend fun <Path> FlowCollector<TextMatch<Path>>.searchIn(
      path: Path,
      recursive: Boolean,
      fs: ReadOnly<Path>,
      filter: TraversalFilter<Path>,
      preFilterLimit: Int,
      filesTraversed: Int = 0,
      ignoreExcluded: Boolean = false,
      matcher: (Path, String, Int) -> Sequence<TextMatch<Path>>
    ): Int {
      // Hidden paths are rejected before the limit check, so they never count toward
      // preFilterLimit.
      if (filter.hide(path, fs)) {
        return 0
      }

      // Suspends briefly on each visited path, so a long walk can be cancelled and does not starve
      // other coroutines.
      yield()

      // Stop once the traversal limit has been reached
      if (filesTraversed >= preFilterLimit) {
        return 0
      }

      // The path counts itself, and a directory adds its descendants' counts. With a limit of 3
      // and a directory holding files a, b and c, the directory brings the count to 1, a to 2 and
      // b to 3, and c is then skipped.
      var filesTraversedLocally = 1

      if (fs.isFile(path)) {
        searchInFile(path, fs, matcher)
        return filesTraversedLocally
      }

      if (fs.isDirectory(path)) {
        // When not recursive, only file children are kept and subdirectories are dropped.
        val children = fs.list(path)
          .filter { child -> fs.isFile(child) || recursive }
          .filter { ignoreExcluded || filter.show(it, fs) }

        for (child in children) {
          // The parent's offset is included, so the limit bounds the whole walk and not just this
          // directory.
          if (filesTraversed + filesTraversedLocally >= preFilterLimit) {
            return filesTraversedLocally
          }

          filesTraversedLocally += searchIn(
            path = child, recursive = recursive, fs = fs, filter = filter,
            preFilterLimit = preFilterLimit,
            filesTraversed = filesTraversed + filesTraversedLocally,
            matcher = matcher,
            ignoreExcluded = ignoreExcluded
          )
        }
      }

      return filesTraversedLocally
    }

    private suspend fun <Path> FlowCollector<TextMatch<Path>>.searchInFile(
      path: Path,
      fs: ReadOnly<Path>,
      matcher: (Path, String, Int) -> Sequence<TextMatch<Path>>
    ) {
      val metadata = fs.metadata(path)

      // Paths with no metadata or with non-text content are counted but never read.
      if (metadata?.content != FileMetadata.FileContent.Text) {
        return
      }

      // The whole file is read into memory. lines() splits on \n, \r\n or \r, and the indices
      // start at 0.
      fs.read(path).decodeToString()
        .lines()
        .withIndex()
        .forEach { (lineNumber, line) ->
          for (match in matcher(path, line, lineNumber)) {
            emit(match)
          }
        }
    }
  }
}
