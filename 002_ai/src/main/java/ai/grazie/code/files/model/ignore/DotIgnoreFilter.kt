package ai.grazie.code.files.model.ignore

import ai.grazie.code.files.model.FileSystemProvider
import ai.grazie.code.files.model.WorkspaceProvider
import ai.grazie.code.files.model.isDirectory
import org.eclipse.jgit.ignore.IgnoreNode

/**
 * A filter that checks if a path is ignored.
 *
 * The filter is based on the config files (such as `.gitignore`, `.aiexclude` and `.aiignore`) in the workspace roots.
 * The config files are read and parsed only once per root and cached.
 * **Config files outside the workspace roots are not taken into account.**
 *
 * @param configFilenames specifies a list of files that contain file paths to be ignored.
 */
class DotIgnoreFilter<Path>(
    private val workspaceProvider: WorkspaceProvider<Path>,
    private val fs: FileSystemProvider.ReadOnly<Path>,
    configFilenames: List<String>,
) {
    companion object {
        const val GIT_IGNORE_FILE_NAME = ".gitignore"
        const val AI_IGNORE_FILE_NAME = ".aiignore"
        const val AI_EXCLUDE_FILE_NAME = ".aiexclude"
    }

    /**
     * Filled on first lookup of a root and never cleared, so edits to a config file after that
     * lookup are not seen. A null entry stands for a config file that is missing or could not be
     * resolved.
     */
    private val rootToIgnoreNodes = mutableMapOf<Path, List<IgnoreNode?>>()

    init {
        // Names must be single file names, because each one is resolved directly inside a
        // workspace root.
        require(configFilenames.all { !it.contains("/") && !it.contains("\\") }) {
            "Config files must not contain any path separator"
        }
    }

    suspend fun isIgnored(path: Path): Boolean {
        val rootPath = workspaceProvider.findWorkspaceRoot(path) ?: return false
        val ignoreNodes = rootToIgnoreNodes.getOrElse(rootPath) { calculateIgnoreNodes(rootPath) }

        // A path that cannot be relativized to its root is reported as not ignored.
        val relativePath = fs.relativize(rootPath, path) ?: return false

        val isDirectory = fs.isDirectory(path)

        // A path counts as ignored if any config file marks it IGNORED. A negated rule in one file
        // cannot re-include a path that another file ignores.
        return ignoreNodes.filterNotNull().any { it.isIgnored(relativePath, isDirectory) == IgnoreNode.MatchResult.IGNORED }
    }

    private suspend fun calculateIgnoreNodes(rootPath: Path): List<IgnoreNode?> {
        val nodes = configFilenames.map { calculateIgnoreNode(rootPath, it) }
        rootToIgnoreNodes[rootPath] = nodes
        return nodes
    }

    private suspend fun calculateIgnoreNode(rootPath: Path, configFilename: String): IgnoreNode? {
        val configFile = fs.fromRelativeString(rootPath, configFilename) ?: return null

        // A missing config file adds no rules rather than failing.
        if (!fs.exists(configFile)) {
            return null
        }

        return parseAIIgnoreFile(configFile)
    }

    private suspend fun parseAIIgnoreFile(aiIgnoreFile: Path): IgnoreNode = fs.read(aiIgnoreFile).inputStream().use {
        IgnoreNode().apply {
            parse(it)
        }
    }

    private val configFilenames: List<String> = configFilenames
}
