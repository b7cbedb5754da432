package ai.grazie.code.features.python.completion.context

import ai.grazie.code.files.model.FileSystemProvider
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.files.model.search.FileSearchProvider
import ai.grazie.code.insight.model.ImportedQualifiedName
import ai.grazie.code.insight.model.SourcePosition
import ai.grazie.code.insight.model.WorkspaceProvider
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Resolves a Python import to the modules and packages it names: `import a.b` and `from a.b import c`
 * lead to `a/b.py` or `a/b/__init__.py` (and to `a/b/c.py` where `c` is a module), looked up beside the
 * importing file and under the workspace roots, else searched for within the configured timeout;
 * relative imports are looked up from the importing file's package.
 */
class PythonImportsResolver<Path>(
    private val fs: FileSystemProvider.ReadOnly<Path>,
    private val workspaceProvider: WorkspaceProvider<Path>,
    private val fileSearch: FileSearchProvider<Path>,
    private val languageProvider: LanguageProvider<Path>,
    private val configuration: Configuration = Configuration(),
) {
    /**
     * searchLimit caps the matches of each glob, not the total over all candidates.
     */
    data class Configuration(val searchTimeout: Duration = 1.seconds, val searchLimit: Int = 5)

    /** The start of each module the import leads to. */
    suspend fun resolve(path: Path, reference: ImportedQualifiedName): Flow<SourcePosition<Path>> =
        resolveFiles(path, reference).map { SourcePosition(it, 0) }.asFlow()

    suspend fun resolveFiles(origin: Path, import: ImportedQualifiedName): List<Path> {
        // The leading "." segments count the levels of a relative import: source [".", ".", "a",
        // "b"] gives 2 dots and module "a/b".
        val dots = import.source.takeWhile { it == "." }.size
        val module = import.source.drop(dots).joinToString("/")
        // A star import names no module of its own, so only the module itself is looked up.
        val symbol = import.symbol?.takeIf { it != "*" }
        // For `from a.b import c` the names are "a/b" and "a/b/c"; for `from . import c` only "c",
        // because the empty module is dropped.
        val names = listOfNotNull(module.takeIf { it.isNotEmpty() }) +
            listOfNotNull(symbol?.let { listOf(module, it).filter(String::isNotEmpty).joinToString("/") })
        val candidates = names.flatMap { listOf("$it.py", "$it/__init__.py") }
        val bases = if (dots > 0) {
            // One dot is the importing file's own directory and each further dot goes one parent
            // up; with too few parents no base is left and nothing is found.
            listOfNotNull(generateSequence(fs.parent(origin)) { fs.parent(it) }.elementAtOrNull(dots - 1))
        } else {
            listOfNotNull(fs.parent(origin)) + workspaceProvider.workspaceRoots().toList()
        }
        val found = bases.flatMap { base -> candidates.mapNotNull { fs.fromRelativeString(base, it)?.takeIf { path -> fs.exists(path) } } }.distinct()
        // Relative imports never fall back to the search, since the importing file fixes where
        // they are.
        if (found.isNotEmpty() || dots > 0) return found
        // On timeout the whole search gives nothing, not the matches found so far.
        return withTimeoutOrNull(configuration.searchTimeout) {
            candidates.flatMap { fileSearch.searchByGlob("**/$it", FileSearchProvider.Type.Files, configuration.searchLimit).toList() }
        }.orEmpty().distinct()
    }
}
