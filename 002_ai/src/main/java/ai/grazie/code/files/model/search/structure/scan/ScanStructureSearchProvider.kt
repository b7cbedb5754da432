/*
 * Walks a file tree depth-first from a start path and emits a match for each visited path that the
 * query predicate accepts. A hidden path is skipped together with its whole subtree. Matches
 * stream lazily as a cold flow in pre-order, so a directory's own match comes before any match
 * beneath it.
 */
package ai.grazie.code.files.model.search.structure.scan

import ai.grazie.code.files.model.FileSystemProvider
import ai.grazie.code.files.model.filter.TraversalFilter
import ai.grazie.code.files.model.filter.and
import ai.grazie.code.files.model.isDirectory
import ai.grazie.code.files.model.search.structure.StructureSearchProvider
import ai.grazie.code.files.model.search.structure.StructureSearchProvider.PathMatch

import io.github.oshai.kotlinlogging.KLogger
import io.github.oshai.kotlinlogging.KotlinLogging

import java.util.concurrent.CancellationException

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow

class ScanStructureSearchProvider<Path>(
    internal val fs: FileSystemProvider.ReadOnly<Path>,
    private val filter: TraversalFilter<Path> = TraversalFilter.Any(),
) : StructureSearchProvider.Scan<Path> {
    companion object {
        internal val logger: KLogger = KotlinLogging.logger { }
    }

    override suspend fun search(
        query: suspend (Path) -> Boolean,
        path: Path,
        filter: TraversalFilter<Path>,
    ): Flow<PathMatch<Path>> {
        // The per-call filter is combined with the filter given at construction, and the result
        // governs the whole traversal.
        return searchRecursively(path, query, and(filter, this.filter))
    }

    internal fun searchRecursively(
        path: Path,
        query: suspend (Path) -> Boolean,
        filter: TraversalFilter<Path>,
    ): Flow<PathMatch<Path>> = flow {
        // A hidden path is never queried, and if it is a directory its children are never listed.
        if (filter.hide(path, fs)) return@flow
        if (query(path)) emit(PathMatch(path))
        if (!fs.isDirectory(path)) return@flow

        // A directory that cannot be listed is logged and treated as empty.
        val children = try {
            fs.list(path)
        } catch (e: CancellationException) {
            // Cancellation is rethrown so that collection stops, rather than being logged and
            // swallowed as a listing failure.
            throw e
        } catch (e: Exception) {
            logger.warn(e) { "Failed to list directory $path: ${e.message}" }
            emptyList()
        }

        for (child in children) {
            // Each child's subtree is emitted in full before the next child starts. Recursion
            // depth grows with directory nesting.
            emitAll(searchRecursively(child, query, filter))
        }
    }
}
