/*
 * Serves a fixed set of directory roots as a workspace: it finds which root holds a path and
 * decides whether that path is excluded. The exclusion checks run in this order: hidden files
 * first, then an optional regex on the root-relative path, then ignore files.
 */
package ai.grazie.code.files.jvm

import ai.grazie.code.files.model.WorkspaceProvider
import ai.grazie.code.files.model.ignore.DotIgnoreFilter
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import java.nio.file.Path
import kotlin.io.path.isDirectory
import kotlin.io.path.isHidden
import kotlin.io.path.relativeTo

class JVMWorkspaceProvider(private val roots: Set<Path>, private val pathsToIgnore: Regex? = null) : WorkspaceProvider<Path> {
    private val fs: JVMFileSystemProvider.ReadOnly = JVMFileSystemProvider.ReadOnly
    private val dotIgnoreFilter = DotIgnoreFilter(this, fs, listOf(".aiignore", ".aiexclude", ".gitignore"))

    /**
     * Construction fails with IllegalArgumentException if any root is not a directory.
     */
    init {
        for (root in roots) {
            if (!root.isDirectory()) {
                throw IllegalArgumentException("$root is not a directory")
            }
        }
    }

    override suspend fun findWorkspaceRoot(path: Path): Path? {
        // toRealPath resolves symlinks and throws if the path does not exist, so roots are
        // resolved the same way before comparing.
        val canonicalPath = path.toRealPath()

        // If roots are nested, the first match in the set's iteration order wins.
        return roots.firstOrNull { root ->
            canonicalPath.startsWith(root.toRealPath())
        }
    }

    override suspend fun workspaceRoots(): Flow<Path> = roots.asFlow()

    override suspend fun isExcluded(path: Path): Boolean {
        // A path outside every root is never excluded.
        val workspaceRoot = findWorkspaceRoot(path) ?: return false

        if (path.isHidden()) {
            return true
        }

        if (isIgnoredByRegex(path, workspaceRoot)) return true

        return dotIgnoreFilter.isIgnored(path)
    }

    /**
     * For example, root /w and path /w/build/a.txt test the string "build/a.txt". A null regex
     * excludes nothing.
     */
    private fun isIgnoredByRegex(path: Path, workspaceRoot: Path): Boolean =
        pathsToIgnore?.containsMatchIn(path.toRealPath().relativeTo(workspaceRoot.toRealPath()).toString()) == true
}
