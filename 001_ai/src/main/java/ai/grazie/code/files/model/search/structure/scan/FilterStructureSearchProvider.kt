/*
 * Turns a TraversalFilter query into a structure search by passing the query's show check,
 * evaluated against the read-only provider, to a ScanStructureSearchProvider as its match
 * predicate.
 */
package ai.grazie.code.files.model.search.structure.scan

import ai.grazie.code.files.model.FileSystemProvider
import ai.grazie.code.files.model.filter.TraversalFilter
import ai.grazie.code.files.model.search.structure.StructureSearchProvider
import ai.grazie.code.files.model.search.structure.StructureSearchProvider.PathMatch
import kotlinx.coroutines.flow.Flow

class FilterStructureSearchProvider<Path>(
    val select: FileSystemProvider.ReadOnly<Path>,
    filter: TraversalFilter<Path> = TraversalFilter.Any(),
) : StructureSearchProvider.Filter<Path> {
    private val scan = ScanStructureSearchProvider(select, filter)

    /**
     * The filter passed here only prunes the walk, and the scan also combines it with the
     * constructor filter.
     */
    override suspend fun search(
        query: TraversalFilter<Path>,
        path: Path,
        filter: TraversalFilter<Path>,
    ): Flow<PathMatch<Path>> = scan.search({ query.show(it, select) }, path, filter)
}
