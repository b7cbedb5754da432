package ai.jetbrains.code.features.repomap

import ai.grazie.code.files.model.WorkspaceProvider

/**
 * Stub provider: nothing is excluded, while the workspace root lookups are not supported and throw.
 */
internal class RepoMapFindSimilarPlacesWorkspaceProviderClosure<Path>: WorkspaceProvider<Path> {
  /**
   * Only isExcluded is meant to be reached; callers must not depend on workspace roots here.
   */
  override suspend fun findWorkspaceRoot(path: Path): Path {
    throw UnsupportedOperationException("should not be called")
  }

  override suspend fun isExcluded(path: Path): Boolean = false

  override suspend fun workspaceRoots(): List<Path> {
    throw UnsupportedOperationException("should not be called")
  }

}
