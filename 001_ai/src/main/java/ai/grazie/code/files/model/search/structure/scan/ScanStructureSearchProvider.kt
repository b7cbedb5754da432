/*
 * Walks a read-only file tree depth-first and streams each visited path that satisfies a suspend
 * predicate. search merges the caller's filter with the instance filter. A recursive cold flow
 * then checks a path, emits it on a match, and lists children only for directories. Nothing runs
 * until the flow is collected.
 */
package ai.grazie.code.files.model.search.structure.scan

import ai.grazie.code.files.model.FileSystemProvider
import ai.grazie.code.files.model.filter.TraversalFilter
import ai.grazie.code.files.model.filter.and
import ai.grazie.code.files.model.isDirectory
import ai.grazie.code.files.model.search.structure.StructureSearchProvider
import ai.grazie.code.files.model.search.structure.StructureSearchProvider.PathMatch
import ai.grazie.utils.mpp.LoggerFactory
import ai.grazie.utils.mpp.MPPLogger
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import java.util.concurrent.CancellationException

class ScanStructureSearchProvider<Path>(
    private val select: FileSystemProvider.ReadOnly<Path>,
    private val filter: TraversalFilter<Path> = TraversalFilter.Any(),
) : StructureSearchProvider.Scan<Path> {
    companion object {
        /** Please change logger name after moving this class to another package/module **/
        private val logger: MPPLogger = LoggerFactory.create("ai.grazie.code.files.model.search.structure.scan.ScanStructureSearchProvider")
    }

    override suspend fun search(query: suspend (Path) -> Boolean, path: Path, filter: TraversalFilter<Path>): Flow<PathMatch<Path>> {
        // Both filters apply, so a path hidden by either one is pruned together with its subtree.
        return searchRecursively(path, query, filter and this.filter)
    }

    private fun searchRecursively(
        path: Path,
        query: suspend (Path) -> Boolean,
        filter: TraversalFilter<Path>,
    ): Flow<PathMatch<Path>> = flow {
        // hidden file or folder - exclude from search entirely
        if (filter.hide(path, select)) {
            // Returning before the query also skips the subtree, so a hidden directory's contents
            // are never listed.
            return@flow
        }

        // check if current path matches the query
        if (query(path)) {
            emit(PathMatch(path))
        }

        // skip children of non-directories
        if (!select.isDirectory(path)) {
            return@flow
        }

        // recursively search children
        val children = try {
            select.list(path)
        } catch (e: CancellationException) {
            // Cancellation is rethrown so that collection stops instead of being logged as a
            // listing failure.
            throw e
        } catch (e: Exception) {
            logger.warning(e) { "Failed to list directory $path: ${e.message}" }
            // A directory that cannot be listed keeps its own match, if any, and the walk goes on
            // with its siblings.
            emptyList<Path>()
        }

        for (child in children) {
            // Each child's flow is collected fully before the next child starts, so output is
            // sequential pre-order.
            emitAll(searchRecursively(child, query, filter))
        }
    }
}
