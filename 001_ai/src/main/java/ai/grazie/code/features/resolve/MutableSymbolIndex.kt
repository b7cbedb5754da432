package ai.grazie.code.features.resolve

import ai.grazie.code.files.model.FileSystemProvider
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.files.model.isSameOrInside
import ai.grazie.code.insight.model.SymbolCollector
import ai.grazie.code.insight.model.WorkspaceProvider

/**
 * Mutable extension of [SymbolIndex] that supports targeted updates i.e.
 * removing a single file
 */
public open class MutableSymbolIndex<PathType>(
    symbolCollectors: List<SymbolCollector<PathType>>,
    private val fileSystemProviderSelect: FileSystemProvider.Select<PathType>,
    fileSystemProviderRead: FileSystemProvider.Read<PathType>,
    languageProvider: LanguageProvider<PathType>,
    workspaceProvider: WorkspaceProvider<PathType>,
    maxFileSize: Long = 10 * 1024 * 1024,
    maxDepth: Int = 30,
    maxFilesProcessed: Int = 30000
) : SymbolIndex<PathType>(
    symbolCollectors = symbolCollectors,
    fileSystemProviderSelect = fileSystemProviderSelect,
    fileSystemProviderRead = fileSystemProviderRead,
    languageProvider = languageProvider,
    workspaceProvider = workspaceProvider,
    maxFileSize = maxFileSize,
    maxDepth = maxDepth,
    maxFilesProcessed = maxFilesProcessed,
) {
    /**
     * Removes a single file from [invertedIndex] and [forwardIndex]
     */
    public fun fileDeleted(file: PathType) {
        // The forward entry supplies the names to clean up. An unindexed file yields no names and
        // changes nothing.
        val affectedNames = forwardIndex.remove(file)?.map { it.name } ?: emptyList()
        affectedNames.forEach { symbol ->
            invertedIndex[symbol]?.removeIf { it.path == file }
        }
    }

    /**
     * Rescans [file] and re-indexes it in the [SymbolIndex]
     */
    public suspend fun fileUpdated(file: PathType) {
        // Delete must come first so that names the new contents no longer declare are dropped.
        // Indexing first would have its fresh entries stripped by the delete.
        fileDeleted(file)
        indexFile(file)
    }

    /**
     * Rescans the contents of [directory] and re-indexes to reflect changes in the
     * [SymbolIndex]
     */
    public suspend fun rebuildDirectory(directory: PathType) {
        val directoryPathString = fileSystemProviderSelect.toAbsolutePathString(directory)

        // Removing entries while walking the keys is only valid if keys() tolerates concurrent
        // removal, as a ConcurrentHashMap key enumeration does. The prefix match requires a path
        // separator after the prefix, so "/src/a" does not match "/src/ab".
        forwardIndex.keys().asIterator().forEach { file ->
            if (isSameOrInside(fileSystemProviderSelect.toAbsolutePathString(file), directoryPathString)) {
                fileDeleted(file)
            }
        }

        // The stale entries are cleared above so that the rebuild starts from no entries under
        // this directory.
        build(directory)
    }
}
