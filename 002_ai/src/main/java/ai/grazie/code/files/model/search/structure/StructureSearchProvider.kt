/*
 * Contract for searching under a root path and emitting matching paths as a flow; the Filter and
 * Scan variants fix the query to a traversal filter or a suspend path predicate.
 */
package ai.grazie.code.files.model.search.structure

import ai.grazie.code.files.model.filter.TraversalFilter
import kotlinx.coroutines.flow.Flow

interface StructureSearchProvider<TPath, TArgs> {
    suspend fun search(
        query: TArgs,
        path: TPath,
        filter: TraversalFilter<TPath>,
    ): Flow<PathMatch<TPath>>

    interface Filter<P> : StructureSearchProvider<P, TraversalFilter<P>>

    data class PathMatch<out T>(val path: T)

    interface Scan<P> : StructureSearchProvider<P, suspend (P) -> Boolean>
}
