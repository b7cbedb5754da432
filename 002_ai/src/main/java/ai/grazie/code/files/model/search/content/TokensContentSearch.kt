/*
 * Declares a search of file content under a path for a list of tokens, optionally ignoring case.
 */
package ai.grazie.code.files.model.search.content

import ai.grazie.code.files.model.filter.TraversalFilter
import kotlinx.coroutines.flow.Flow

interface TokensContentSearch<TPath> {
    suspend fun searchByTokens(query: List<String>, ignoreCase: Boolean, path: TPath, filter: TraversalFilter<TPath>): Flow<ContentMatch<TPath>>
}
