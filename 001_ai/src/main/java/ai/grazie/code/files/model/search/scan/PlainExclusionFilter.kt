/*
 * Keeps a path in the traversal only if ws.isExcluded reports it as not excluded, so the select
 * argument has no effect on the answer.
 */
package ai.grazie.code.files.model.search.scan

import ai.grazie.code.files.model.FileSystemProvider
import ai.grazie.code.files.model.filter.TraversalFilter
import ai.grazie.code.insight.model.WorkspaceProvider

internal class PlainExclusionFilter<Path>(private val ws: WorkspaceProvider<Path>) : TraversalFilter<Path> {
    override suspend fun show(path: Path, select: FileSystemProvider.Select<Path>): Boolean {
        return !ws.isExcluded(path)
    }
}
