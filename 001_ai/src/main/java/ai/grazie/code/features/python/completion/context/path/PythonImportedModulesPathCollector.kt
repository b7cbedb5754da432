package ai.grazie.code.features.python.completion.context.path

import ai.grazie.code.features.common.completion.context.path.ContextPath
import ai.grazie.code.features.common.completion.context.path.PathCollector
import ai.grazie.code.features.python.completion.context.PythonImportsResolver
import ai.grazie.code.files.model.FileSystemProvider
import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.files.model.search.FileSearchProvider
import ai.grazie.code.insight.model.ImportedQualifiedName
import ai.grazie.code.insight.model.ImportsProvider
import ai.grazie.code.insight.model.WorkspaceProvider
import ai.grazie.utils.cache.SuspendableCache
import kotlin.time.Duration
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.toList

/**
 * The modules and packages the current file imports: `import a.b` and `from a.b import c` lead to
 * `a/b.py` or `a/b/__init__.py` (and to `a/b/c.py` where `c` is a module), looked up beside the
 * current file and under the workspace roots, else searched for within [searchTimeout]; relative
 * imports are looked up from the current file's package. Absolute imports are kept in [searchCache].
 */
class PythonImportedModulesPathCollector<Path>(
    private val languageProvider: LanguageProvider<Path>,
    private val fs: FileSystemProvider.ReadOnly<Path>,
    private val workspaceProvider: WorkspaceProvider<Path>,
    private val fileSearch: FileSearchProvider<Path>,
    private val importsProvider: ImportsProvider<Path>,
    private val searchCache: SuspendableCache<ImportedQualifiedName, List<Path>>,
    private val searchTimeout: Duration,
    private val configuration: PathCollector.Configuration = PathCollector.Configuration(),
) : PathCollector<Path> {
    override suspend fun FlowCollector<ContextPath<Path>>.emitPaths(origin: Path, offset: Int) {
        // Nothing is emitted for files the imports provider does not handle.
        if (!importsProvider.isApplicable(origin)) return
        val emitted = mutableSetOf<Path>()
        for (import in importsProvider.collectImports(origin).toList()) {
            val relative = import.source.firstOrNull() == "."
            // Only absolute imports are cached. A relative one resolves differently from each
            // importing file, so keying it by the import alone would mix their results.
            val files = if (relative) resolve(import, origin) else searchCache.getOrPut(import) { resolve(import, origin) }
            for (file in files) {
                // Skips the current file, files already emitted for an earlier import, and files
                // that are not Python.
                if (file == origin || !emitted.add(file) || languageProvider.language(file) != Language.Python) continue
                // Files at or over the size limit are left out, but they were already added to
                // emitted, so a later import does not check them again.
                if (fs.size(file) < configuration.fileSizeLimit) emit(ContextPath(file, TYPE))
            }
        }
    }

    /**
     * Shares the collector's providers; only the search timeout is set, so the search limit keeps
     * its default.
     */
    private val resolver = PythonImportsResolver(fs, workspaceProvider, fileSearch, languageProvider, PythonImportsResolver.Configuration(searchTimeout))

    private suspend fun resolve(import: ImportedQualifiedName, origin: Path): List<Path> = resolver.resolveFiles(origin, import)

    companion object {
        // The type every emitted path is tagged with.
        const val TYPE = "ImportedModule"
    }
}
