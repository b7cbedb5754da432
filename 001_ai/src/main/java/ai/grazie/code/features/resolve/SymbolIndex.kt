package ai.grazie.code.features.resolve

import ai.grazie.code.files.model.FileSystemProvider
import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.files.model.isDirectory
import ai.grazie.code.files.model.isFile
import ai.grazie.code.insight.model.SourcePosition
import ai.grazie.code.insight.model.SymbolCollector
import ai.grazie.code.insight.model.SymbolDefinition
import ai.grazie.code.insight.model.WorkspaceProvider
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.emptyFlow

/**
 * Stores information about symbols available in each file in the workspace.
 * Provides method for searching all definitions of a certain symbol.
 */
open class SymbolIndex<Path>(
    private val symbolCollectors: List<SymbolCollector<Path>>,
    private val fileSystemProviderSelect: FileSystemProvider.Select<Path>,
    private val fileSystemProviderRead: FileSystemProvider.Read<Path>,
    private val languageProvider: LanguageProvider<Path>,
    private val workspaceProvider: WorkspaceProvider<Path>,
    private val maxFileSize: Long = 10 * 1024 * 1024, // 10 MB limit
    private val maxDepth: Int = 30,
    private val maxFilesProcessed: Int = 30000,
) {
    /**
     * Index containing all symbol definitions available in each file
     */
    protected val forwardIndex = ConcurrentHashMap<Path, List<SymbolDefinition>>()

    /**
     * Index mapping symbol name to all its definitions found in the workspace
     */
    protected val invertedIndex = ConcurrentHashMap<String, MutableSet<SourcePosition<Path>>>()

    /**
     * Returns a set of names of all symbol definitions found in the workspace.
     */
    val allDefinedNames: Set<String>
        get() = invertedIndex.keys

    /**
     * Searches for an entity with the provided [name] in the workspace and returns its definitions as a flow.
     * If no entity is found, returns an empty flow.
     */
    fun getDefinitions(name: String): Flow<SourcePosition<Path>> {
        // The flow walks the live set, so positions added during collection may or may not appear.
        return invertedIndex[name]?.asFlow() ?: emptyFlow()
    }

    /**
     * Traverses the directory corresponding to the project root downwards, runs the corresponding [symbolCollectors] and saves
     * collected signatures into [forwardIndex] and [invertedIndex].
     */
    suspend fun build(directory: Path) {
        index(directory)
    }

    /**
     * @param files collects symbols from the supplied files as a flow.
     */
    suspend fun build(files: Flow<Path>) {
        // Files from the flow skip the exclusion, depth and file-count checks; only the per-file
        // checks in indexFile apply.
        files.collect(::indexFile)
    }

    private suspend fun index(path: Path, depth: Int = 0) {
        // The file cap is checked only when a directory is entered, so one large directory can
        // carry the index past maxFilesProcessed before the next check stops it.
        if (depth >= maxDepth || forwardIndex.size >= maxFilesProcessed) {
            return
        }
        if (!shouldIndex(path)) {
            return
        }
        for (child in fileSystemProviderSelect.list(path)) {
            if (fileSystemProviderSelect.isDirectory(child)) {
                // Subdirectories count one level deeper, so with the default limit of 30 the walk
                // stops below the root's 29th nested level.
                index(child, depth + 1)
            }
            else if (shouldIndex(child)) {
                indexFile(child)
            }
        }
    }

    protected suspend fun shouldIndex(path: Path): Boolean {
        return !workspaceProvider.isExcluded(path)
    }

    protected suspend fun indexFile(file: Path) {
        if (!fileSystemProviderSelect.isFile(file)) {
            return
        }
        val language = languageProvider.language(file)
        // Only the first applicable collector runs; a file matched by several collectors gets
        // symbols from one of them alone.
        val collector = symbolCollectors.firstOrNull { it.isApplicable(file) } ?: return
        // The collector is chosen before the language check, yet a file with unknown language is
        // skipped even when a collector accepts it.
        if (language == Language.unknown) {
            return
        }
        val size = fileSystemProviderRead.size(file)
        // A file exactly maxFileSize bytes long is skipped too, so with the default the largest
        // indexed file is 10485759 bytes.
        if (size >= maxFileSize) {
            return
        }
        val symbols = collector.collectSymbols(file)
        // Re-indexing a file replaces its forward entry, but its old positions stay in the
        // inverted index, so a repeat build leaves stale or duplicate definitions there.
        forwardIndex[file] = symbols
        for (symbol in symbols) {
            val location = SourcePosition(file, symbol.offset)
            invertedIndex
                .getOrPut(symbol.name) { ConcurrentHashMap.newKeySet() }
                .add(location)
        }
    }
}
