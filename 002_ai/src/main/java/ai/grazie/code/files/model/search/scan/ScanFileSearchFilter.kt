/*
 * Traversal filter for file search scans that admits a path only when the workspace provider does
 * not mark it excluded; the file system argument is not consulted.
 */
package ai.grazie.code.files.model.search.scan

import ai.grazie.code.files.model.FileSystemProvider
import ai.grazie.code.files.model.WorkspaceProvider
import ai.grazie.code.files.model.filter.TraversalFilter

internal class ScanFileSearchFilter<P>(
    private val workspaceProvider: WorkspaceProvider<P>,
) : TraversalFilter<P> {
    override suspend fun show(path: P, fs: FileSystemProvider.ReadOnly<P>): Boolean = !workspaceProvider.isExcluded(path)
}
