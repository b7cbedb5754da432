package ai.grazie.code.files.model

import kotlinx.coroutines.flow.Flow

/**
 * The roots of a workspace and what it excludes.
 */
interface WorkspaceProvider<Path> {
    /** The root holding [path], or null where none does. */
    suspend fun findWorkspaceRoot(path: Path): Path?
    suspend fun workspaceRoots(): Flow<Path>
    /**
     * By default nothing is excluded.
     */
    suspend fun isExcluded(path: Path): Boolean = false
}
