/*
 * Searches for a set of query tokens under a path, reporting at most one range per scanned text,
 * the one returned by findMinPossibleRange, with the global and per-call filters combined.
 */
package ai.grazie.code.files.model.search.content.scan

import ai.grazie.code.files.model.FileSystemProvider
import ai.grazie.code.files.model.filter.TraversalFilter
import ai.grazie.code.files.model.filter.and
import ai.grazie.code.files.model.search.content.ContentMatch
import ai.grazie.code.files.model.search.content.TokensContentSearch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow

class FsTokensContentSearch<Path>(
    val fs: FileSystemProvider.ReadOnly<Path>,
    val globalFilter: TraversalFilter<Path> = TraversalFilter.Any(),
    private val ignoreCase: Boolean = true,
) : TokensContentSearch<Path> {

    override suspend fun searchByTokens(
        query: List<String>,
        ignoreCase: Boolean,
        path: Path,
        filter: TraversalFilter<Path>
    ): Flow<ContentMatch<Path>> {
        if (query.isEmpty()) return emptyFlow()

        // Blank tokens are dropped and duplicates collapse into a set; with ignoreCase the tokens
        // are lowercased first, so "Foo" and "foo" become one token.
        val queryTokenStrings = query
            .asSequence()
            .filter { it.isNotBlank() }
            .let { if (ignoreCase) it.map { token -> token.lowercase() } else it }
            .toSet()

        // A query made only of blank tokens yields no matches.
        if (queryTokenStrings.isEmpty()) return emptyFlow()

        return fs.searchRecursively(
            path,
            { text -> listOfNotNull(findMinPossibleRange(text, queryTokenStrings, ignoreCase = ignoreCase)) },
            filter = and(globalFilter, filter)
        )
    }
}
