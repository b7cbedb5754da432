/*
 * Finds every non-overlapping occurrence of any query string in the text given to a scanning
 * lambda, and has fs.searchRecursively apply that lambda under a path with the global and per-call
 * filters combined. Each hit becomes a range from its first character to one past its last.
 */
package ai.grazie.code.files.model.search.content.scan

import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.Documents
import ai.grazie.code.files.model.FileSystemProvider
import ai.grazie.code.files.model.filter.TraversalFilter
import ai.grazie.code.files.model.filter.and
import ai.grazie.code.files.model.search.content.ContentMatch
import ai.grazie.code.files.model.search.content.PlainContentSearch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow

class FsPlainContentSearch<Path>(
    val fs: FileSystemProvider.ReadOnly<Path>,
    val globalFilter: TraversalFilter<Path> = TraversalFilter.Any()
) : PlainContentSearch<Path> {

    override suspend fun searchByText(
        query: Collection<String>,
        ignoreCase: Boolean,
        path: Path,
        filter: TraversalFilter<Path>
    ): Flow<ContentMatch<Path>> {
        // An empty query yields no matches without touching the file system.
        if (query.isEmpty()) return emptyFlow()
        // Empty strings match everywhere with zero length, so they are left out of the scan.
        val nonEmptyQuery = query.filter { it.isNotEmpty() }

        return fs.searchRecursively(path, { content ->
            buildList {
                var startIndex = 0
                
                while (startIndex < content.length) {
                    // findAnyOf picks the earliest index and, at that index, the first string in
                    // query order, so with "ab" before "abc" the text "abcd" matches "ab" at 0.
                    val (matchIndex, matchedText) = content.findAnyOf(nonEmptyQuery, startIndex, ignoreCase) ?: break
                    if (matchIndex == -1) break
                    
                    val endIndex = matchIndex + matchedText.length
                    val startPosition = Documents.toPosition(matchIndex, content)
                    val endPosition = Documents.toPosition(endIndex, content)

                    add(DocumentProvider.DocumentRange(startPosition, endPosition))
                    // Resuming after the match keeps ranges non-overlapping, and since every
                    // string is non-empty the index always moves forward.
                    startIndex = endIndex
                }
            }
        }, filter = and(globalFilter, filter))
    }
}
