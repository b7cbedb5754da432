/*
 * Traversal filter for regex text search scans that admits a path only when the workspace provider
 * does not report it as excluded; the file system argument goes unused.
 */
package ai.grazie.code.files.model.search.scan

import ai.grazie.code.files.model.FileSystemProvider
import ai.grazie.code.files.model.WorkspaceProvider
import ai.grazie.code.files.model.filter.TraversalFilter

internal class ScanTextSearchRegexFilter<P>(
    private val workspaceProvider: WorkspaceProvider<P>,
) : TraversalFilter<P> {
    override suspend fun show(path: P, fs: FileSystemProvider.ReadOnly<P>): Boolean = !workspaceProvider.isExcluded(path)
}
