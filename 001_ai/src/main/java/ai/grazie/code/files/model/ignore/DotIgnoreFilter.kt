package ai.grazie.code.files.model.ignore

import ai.grazie.code.files.model.FileSystemProvider
import ai.grazie.code.files.model.isDirectory
import ai.grazie.code.insight.model.WorkspaceProvider

import org.eclipse.jgit.ignore.IgnoreNode

/**
 * Filters out files matched by the ignore config files (given by [configFilenames])
 * located in the workspace root.
 */
class DotIgnoreFilter<Path>(
    private val workspaceProvider: WorkspaceProvider<Path>,
    private val fileSystemProviderSerialization: FileSystemProvider.Serialization<Path>,
    private val fileSystemProviderSelect: FileSystemProvider.Select<Path>,
    private val fileSystemProviderRead: FileSystemProvider.Read<Path>,
    private val configFilenames: List<String>
) {
    companion object {
        const val AI_EXCLUDE_FILE_NAME = ".aiexclude"
        const val AI_IGNORE_FILE_NAME = ".aiignore"
        const val GIT_IGNORE_FILE_NAME = ".gitignore"
    }

    /**
     * Entries are never removed, so later edits to an ignore file are not seen for a root already
     * cached.
     */
    private val rootToIgnoreNodes: MutableMap<Path, List<IgnoreNode?>> = mutableMapOf()

    init {
        // Names are resolved against the workspace root by fromRelativeString, so each entry must
        // be a bare file name in that root and not a path.
        require(configFilenames.none { it.contains("/") || it.contains("\\") }) {
            "Config files must not contain any path separator"
        }
    }

    /**
     * Finds the workspace root of the given path and checks whether the path is ignored
     * by any of the configured ignore files in that root.
     */
    suspend fun isIgnored(path: Path): Boolean {
        val workspaceRoot = workspaceProvider.findWorkspaceRoot(path)
            ?: return false

        // A root whose config files all fail to resolve or don't exist is still cached as a list
        // of nulls, so it is not looked up again.
        val nodes = rootToIgnoreNodes.getOrElse(workspaceRoot) {
            calculateIgnoreNodes(workspaceRoot)
        }

        // Paths that cannot be made relative to the root are treated as not ignored.
        val relativePath = fileSystemProviderSelect.relativize(workspaceRoot, path)
            ?: return false

        val isDirectory = fileSystemProviderSelect.isDirectory(path)
        // Any single file returning IGNORED wins, so a negation in one file cannot re-include a
        // path ignored by another.
        return nodes
            .filterNotNull()
            .any { it.isIgnored(relativePath, isDirectory) == IgnoreNode.MatchResult.IGNORED }
    }

    private suspend fun calculateIgnoreNodes(workspaceRoot: Path): List<IgnoreNode?> {
        // Keeps the order of configFilenames; a missing file leaves a null in its slot.
        val ignoreNodes = configFilenames.map { calculateIgnoreNode(workspaceRoot, it) }
        rootToIgnoreNodes[workspaceRoot] = ignoreNodes
        return ignoreNodes
    }

    private suspend fun calculateIgnoreNode(workspaceRoot: Path, configFilename: String): IgnoreNode? {
        val configFilePath = fileSystemProviderSerialization.fromRelativeString(workspaceRoot, configFilename)
            ?: return null
        if (!fileSystemProviderSelect.exists(configFilePath)) return null

        return parseAIIgnoreFile(configFilePath)
    }

    /**
     * Reads the ignore file and parses it into an ignore node.
     */
    private suspend fun parseAIIgnoreFile(aiIgnoreFile: Path): IgnoreNode {
        val bytes = fileSystemProviderRead.read(aiIgnoreFile)
        bytes.inputStream().use {
            return IgnoreNode().apply { parse(it) }
        }
    }
}
