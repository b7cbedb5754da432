/*
 * Adapts a Regex search to the wrapped Scan provider by giving it a function that maps each regex
 * match in a document to a DocumentRange. findAll returns non-overlapping matches.
 */
package ai.grazie.code.files.model.search.content.scan

import ai.grazie.code.files.model.DocumentProvider.DocumentRange
import ai.grazie.code.files.model.Documents
import ai.grazie.code.files.model.filter.TraversalFilter
import ai.grazie.code.files.model.search.content.ContentSearchProvider
import ai.grazie.code.files.model.search.content.ContentSearchProvider.ContentMatch
import kotlinx.coroutines.flow.Flow

public class RegexContentSearchProvider<Path : Any>(
    public val scan: ContentSearchProvider.Scan<Path>,
) : ContentSearchProvider.Regex<Path> {
    override suspend fun search(
        query: kotlin.text.Regex,
        path: Path,
        filter: TraversalFilter<Path>
    ): Flow<ContentMatch<Path>> {
        return scan.search({ document ->
            query.findAll(document)
                .map { matchResult ->
                    val startOffset = matchResult.range.first
                    // IntRange.last is inclusive, so adding one gives an exclusive end: a match
                    // over 2..4 ends at 5, and an empty match 3..2 gives start and end 3.
                    val endOffset = matchResult.range.last + 1

                    val startPosition = Documents.toPosition(startOffset, document)
                    val endPosition = Documents.toPosition(endOffset, document)

                    DocumentRange(startPosition, endPosition)
                }.toList()
        }, path, filter)
    }
}
