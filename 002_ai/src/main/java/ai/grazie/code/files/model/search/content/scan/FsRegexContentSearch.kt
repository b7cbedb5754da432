/*
 * Runs a regular expression over the text given to a scanning lambda and turns each match into a
 * document range, while fs.searchRecursively applies the lambda under a path through the global
 * filter combined with the per-call one.
 */
package ai.grazie.code.files.model.search.content.scan

import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.Documents
import ai.grazie.code.files.model.FileSystemProvider
import ai.grazie.code.files.model.filter.TraversalFilter
import ai.grazie.code.files.model.filter.and
import ai.grazie.code.files.model.search.content.ContentMatch
import ai.grazie.code.files.model.search.content.RegexContentSearch
import kotlinx.coroutines.flow.Flow

class FsRegexContentSearch<Path>(
    val fs: FileSystemProvider.ReadOnly<Path>,
    val globalFilter: TraversalFilter<Path> = TraversalFilter.Any()
) : RegexContentSearch<Path> {

    override suspend fun searchByRegex(
        query: Regex,
        path: Path,
        filter: TraversalFilter<Path>
    ): Flow<ContentMatch<Path>> =
        fs.searchRecursively(path, { content ->
            query.findAll(content).map {
                // range.last is inclusive, so adding 1 gives an exclusive end: a match of "ab" at
                // offset 3 spans 3 to 5, and an empty match gives equal start and end.
                DocumentProvider.DocumentRange(
                    Documents.toPosition(it.range.first, content),
                    Documents.toPosition(it.range.last + 1, content)
                )
            }.toList()
        }, filter = and(globalFilter, filter))
}
