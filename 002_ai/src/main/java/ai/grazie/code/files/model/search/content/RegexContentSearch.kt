/*
 * Declares a regular-expression search of file content under a path, narrowed by a traversal
 * filter.
 */
package ai.grazie.code.files.model.search.content

import ai.grazie.code.files.model.filter.TraversalFilter
import kotlinx.coroutines.flow.Flow

interface RegexContentSearch<TPath> {
    suspend fun searchByRegex(query: Regex, path: TPath, filter: TraversalFilter<TPath>): Flow<ContentMatch<TPath>>
}
