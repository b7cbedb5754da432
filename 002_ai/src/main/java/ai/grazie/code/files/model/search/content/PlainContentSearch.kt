/*
 * Declares a search for any of several literal strings in file content under a path, optionally
 * ignoring case.
 */
package ai.grazie.code.files.model.search.content

import ai.grazie.code.files.model.filter.TraversalFilter
import kotlinx.coroutines.flow.Flow

interface PlainContentSearch<TPath> {
    suspend fun searchByText(
        query: Collection<String>,
        ignoreCase: Boolean,
        path: TPath,
        filter: TraversalFilter<TPath>
    ): Flow<ContentMatch<TPath>>
}
