/*
 * A workspace provider with no workspace: both root lookups throw UnsupportedOperationException,
 * so it suits only callers that never ask for roots, and it excludes no path.
 */
package ai.jetbrains.code.features.repomap

import ai.grazie.code.insight.model.WorkspaceProvider
import kotlinx.coroutines.flow.Flow

class RepoMapFindSimilarPlacesWorkspaceProviderClosure<Path> internal constructor() : WorkspaceProvider<Path> {
    override suspend fun findWorkspaceRoot(path: Path): Path? {
        throw UnsupportedOperationException("should not be called")
    }

    override suspend fun workspaceRoots(): Flow<Path> {
        throw UnsupportedOperationException("should not be called")
    }

    override suspend fun isExcluded(path: Path): Boolean = false

}
