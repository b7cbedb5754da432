/*
 * Searches file contents under a starting path by reading each file's text through a read-only
 * file system provider and handing it to a caller-supplied query. search combines the per-call
 * filter with the filter given at construction, then starts a recursive walk that builds one cold
 * flow per path, so nothing is read until the flow is collected. Files and directories that fail
 * to read or list are logged and skipped, while cancellation is rethrown.
 */
package ai.grazie.code.files.model.search.content.scan

import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.FileSystemProvider
import ai.grazie.code.files.model.filter.TraversalFilter
import ai.grazie.code.files.model.filter.and
import ai.grazie.code.files.model.isDirectory
import ai.grazie.code.files.model.isFile
import ai.grazie.code.files.model.search.content.ContentSearchProvider
import ai.grazie.code.files.model.text
import ai.grazie.utils.mpp.LoggerFactory
import ai.grazie.utils.mpp.MPPLogger
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow

class ScanContentSearchProvider<Path : Any>(
    private val select: FileSystemProvider.ReadOnly<Path>,
    private val filter: TraversalFilter<Path> = TraversalFilter.Any(),
) : ContentSearchProvider.Scan<Path> {
    companion object {
        private val logger: MPPLogger =
            LoggerFactory.create("ai.grazie.code.files.model.search.content.scan.ScanContentSearchProvider")
    }

    override suspend fun search(
        query: suspend (String) -> List<DocumentProvider.DocumentRange>,
        path: Path,
        filter: TraversalFilter<Path>,
    ): Flow<ContentSearchProvider.ContentMatch<Path>> {
        // The combined filter is passed into every recursive call, so it is checked on each child
        // path, not only on the root.
        return searchRecursively(path, query, filter.and(this.filter))
    }

    // Walks the tree depth-first, emitting a match for every readable file whose content the query hits.
    private fun searchRecursively(
        currentPath: Path,
        query: suspend (String) -> List<DocumentProvider.DocumentRange>,
        filter: TraversalFilter<Path>,
    ): Flow<ContentSearchProvider.ContentMatch<Path>> = flow {
        // A hidden directory is never listed, so its whole subtree is pruned.
        if (filter.hide(currentPath, select)) {
            return@flow
        }

        when {
            select.isFile(currentPath) -> {
                try {
                    val content = select.text(currentPath)
                    val matches = query(content)
                    if (matches.isNotEmpty()) {
                        emit(ContentSearchProvider.ContentMatch(currentPath, matches))
                    }
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    logger.warning(e) { "Failed to read file $currentPath: ${e.message}" }
                }
            }
            // A path that is neither a file nor a directory emits nothing.
            select.isDirectory(currentPath) -> {
                val children = try {
                    select.list(currentPath)
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    logger.warning(e) { "Failed to list directory $currentPath: ${e.message}" }
                    // A listing failure contributes no children, so the walk continues with this
                    // directory's siblings.
                    emptyList()
                }

                for (child in children) {
                    // emitAll collects each child's flow fully before moving to the next child, so
                    // matches come out in listing order.
                    emitAll(searchRecursively(child, query, filter))
                }
            }
        }
    }
}
