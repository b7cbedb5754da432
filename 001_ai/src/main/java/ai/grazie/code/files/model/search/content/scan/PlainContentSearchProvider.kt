/*
 * Finds each occurrence of a literal string, optionally ignoring case, by handing a scan function
 * to a ScanContentSearchProvider built from the given file system and filter. The function turns
 * match offsets into document positions, with the end one past the last matched character.
 */
package ai.grazie.code.files.model.search.content.scan

import ai.grazie.code.files.model.DocumentProvider.DocumentRange
import ai.grazie.code.files.model.Documents
import ai.grazie.code.files.model.FileSystemProvider
import ai.grazie.code.files.model.filter.TraversalFilter
import ai.grazie.code.files.model.search.content.ContentSearchProvider
import ai.grazie.code.files.model.search.content.ContentSearchProvider.ContentMatch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow

public class PlainContentSearchProvider<Path : Any>(
    select: FileSystemProvider.ReadOnly<Path>,
    filter: TraversalFilter<Path> = TraversalFilter.Any(),
    private val ignoreCase: Boolean = false
) : ContentSearchProvider.Plain<Path> {
    private val scanProvider = ScanContentSearchProvider(select, filter)

    override suspend fun search(query: String, path: Path, filter: TraversalFilter<Path>): Flow<ContentMatch<Path>> {
        // An empty query yields nothing; without this, indexOf would match the empty string at
        // every offset.
        if (query.isEmpty()) return emptyFlow()

        return scanProvider.search({ document ->
            buildList {
                var offset = 0
                while (offset < document.length) {
                    val index = document.indexOf(query, startIndex = offset, ignoreCase = ignoreCase)
                    if (index == -1) break

                    val startOffset = index
                    val endOffset = index + query.length

                    val startPosition = Documents.toPosition(startOffset, document)
                    val endPosition = Documents.toPosition(endOffset, document)

                    add(DocumentRange(startPosition, endPosition))

                    // Stepping by one rather than by the query length keeps overlapping hits: "aa"
                    // in "aaa" matches at offsets 0 and 1.
                    offset = index + 1
                }
            }
        }, path, filter)
    }
}
