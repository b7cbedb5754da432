package ai.jetbrains.code.features.repomap

import ai.grazie.code.insight.model.WorkspaceProvider

/**
 * Workspace provider that reports no path as excluded; asking it for roots throws.
 */
class RepoMapFindSimilarPlacesWorkspaceProviderClosure internal constructor() : WorkspaceProvider {
    /**
     * Any root lookup throws, so callers may only use isExcluded.
     */
    override suspend fun findWorkspaceRoot(path: FilePath): WorkspaceRoot? {
        throw UnsupportedOperationException("should not be called")
    }

    override suspend fun workspaceRoots(): List<WorkspaceRoot> {
        throw UnsupportedOperationException("should not be called")
    }

    override suspend fun isExcluded(path: FilePath): Boolean = false

}
