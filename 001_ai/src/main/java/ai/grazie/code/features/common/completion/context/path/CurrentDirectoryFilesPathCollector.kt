/*
 * Streams context paths for files beside the origin: the origin's parent directory is listed, the
 * files are filtered by workspace exclusion, self, language and configuration, and each remaining
 * file is emitted tagged as a current-directory path.
 */
package ai.grazie.code.features.common.completion.context.path

import ai.grazie.code.files.model.FileSystemProvider
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.files.model.LanguageSet
import ai.grazie.code.insight.model.WorkspaceProvider
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map

/**
 * Collects paths of the files located in the same directory as the origin file.
 */
class CurrentDirectoryFilesPathCollector<Path>(
    private val queriedLanguages: LanguageSet,
    private val languageProvider: LanguageProvider<Path>,
    private val fileSystemProviderSelect: FileSystemProvider.Select<Path>,
    private val fileSystemProviderRead: FileSystemProvider.Read<Path>,
    private val workspaceProvider: WorkspaceProvider<Path>,
    private val configuration: PathCollector.Configuration
) : PathCollector<Path> {

    /**
     * The offset is ignored, so only the origin's location decides what is emitted.
     */
    override suspend fun FlowCollector<ContextPath<Path>>.emitPaths(
        origin: Path,
        offset: Int
    ) {
        // An origin without a parent emits nothing and returns normally.
        val parent = fileSystemProviderSelect.parent(origin)
            ?: return

        // The flow filters are lazy, so each file is checked only when it is collected. The origin
        // is dropped so it is never its own context.
        val currentDirectoryFiles = listDirectoryFiles(parent, fileSystemProviderSelect)
            .filter { !workspaceProvider.isExcluded(it) }
            .filter { it != origin }
            .filter { queriedLanguages.contains(languageProvider.language(it)) }
            .filter { fileSystemProviderRead.fitsConfiguration(it, configuration) }

        // emitAll suspends until the receiver has consumed every mapped path.
        emitAll(currentDirectoryFiles
            .map { ContextPath(it, ContextPath.Type.CurrentDirectory) }
        )
    }
}
