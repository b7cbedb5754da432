/*
 * Hides workspace-excluded paths during traversal: show returns false exactly when the workspace
 * provider reports the path as excluded, and select is ignored.
 */
package ai.grazie.code.files.model.search.scan

import ai.grazie.code.files.model.FileSystemProvider
import ai.grazie.code.files.model.filter.TraversalFilter
import ai.grazie.code.insight.model.WorkspaceProvider

internal class FileExclusionFilter<Path>(private val workspaceProvider: WorkspaceProvider<Path>) : TraversalFilter<Path> {
    override suspend fun show(path: Path, select: FileSystemProvider.Select<Path>) =
        !workspaceProvider.isExcluded(path)
}
