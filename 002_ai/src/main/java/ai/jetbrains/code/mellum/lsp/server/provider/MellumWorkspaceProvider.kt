/*
 * Keeps workspace root directories as URIs, finds the root containing a path, streams the roots
 * and excludes hidden files; setRoots must run before lookups match anything.
 */
package ai.jetbrains.code.mellum.lsp.server.provider

import ai.grazie.code.files.model.WorkspaceProvider
import java.net.URI
import java.nio.file.Files
import java.nio.file.Paths
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow

public class MellumWorkspaceProvider : WorkspaceProvider<URI> {
    private val roots: MutableSet<URI> = mutableSetOf()

    fun setRoots(newRoots: Set<URI>) {
        // If a later root fails the check, the roots added before it stay set.
        this.roots.clear()
        newRoots.forEach {
            // Every workspace root has to be an existing directory
            require(Files.isDirectory(Paths.get(it))) { "$it is not a directory" }
            this.roots.add(it)
        }
    }

    override suspend fun findWorkspaceRoot(path: URI): URI? {
        // Check that the path starts with one of the workspace roots
        val canonicalPath = Paths.get(path).toRealPath()
        // toRealPath resolves symlinks and throws on missing paths; startsWith compares whole name
        // elements, so /a/bc is not under /a.
        return this.roots.firstOrNull { canonicalPath.startsWith(Paths.get(it).toRealPath()) }
    }

    override suspend fun workspaceRoots(): Flow<URI> = roots.asFlow()

    override suspend fun isExcluded(path: URI): Boolean = Files.isHidden(Paths.get(path))
}
