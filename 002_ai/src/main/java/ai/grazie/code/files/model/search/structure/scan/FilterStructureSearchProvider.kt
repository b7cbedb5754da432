/*
 * Runs a structure search in which the query is itself a traversal filter. It does this by handing
 * the work to a scanning provider built over the same file system and base filter. A path matches
 * when the query filter shows it.
 */
package ai.grazie.code.files.model.search.structure.scan

import ai.grazie.code.files.model.FileSystemProvider
import ai.grazie.code.files.model.filter.TraversalFilter
import ai.grazie.code.files.model.search.structure.StructureSearchProvider
import ai.grazie.code.files.model.search.structure.StructureSearchProvider.PathMatch

import kotlinx.coroutines.flow.Flow

class FilterStructureSearchProvider<Path>(
    val fs: FileSystemProvider.ReadOnly<Path>,
    filter: TraversalFilter<Path> = TraversalFilter.Any()
) : StructureSearchProvider.Filter<Path> {
    private val scan = ScanStructureSearchProvider(fs, filter)

    /**
     * The query filter is wrapped as a predicate that the scan calls for each visited path. The
     * per-call filter separately decides which paths are visited at all.
     */
    override suspend fun search(
        query: TraversalFilter<Path>,
        path: Path,
        filter: TraversalFilter<Path>
    ): Flow<PathMatch<Path>> = scan.search({ p -> query.show(p, fs) }, path, filter)
}
