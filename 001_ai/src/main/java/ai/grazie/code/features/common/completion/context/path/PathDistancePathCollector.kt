/*
 * Finds candidate context files for completion near an origin file: it walks project files
 * starting from the origin's parent directory, keeps only other files in a queried language that
 * are under the size limit, and emits them through
 * PathDistancePathCollectorEmitPathsInlinedMapClosure.
 */
package ai.grazie.code.features.common.completion.context.path

import ai.grazie.code.files.model.FileSystemProvider
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.files.model.LanguageSet
import ai.grazie.code.insight.model.WorkspaceProvider
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filter

internal class PathDistancePathCollector<Path>(
    private val queriedLanguages: LanguageSet,
    private val languageProvider: LanguageProvider<Path>,
    private val fs: FileSystemProvider.ReadOnly<Path>,
    private val workspaceProvider: WorkspaceProvider<Path>,
    private val configuration: PathCollector.Configuration,
) : PathCollector<Path> {

    override suspend fun FlowCollector<ContextPath<Path>>.emitPaths(origin: Path, offset: Int) {
        // An origin with no parent directory emits nothing.
        val parentDir = fs.parent(origin) ?: return

        val projectFiles = traverseAllProjectFilesFrom(listOf(parentDir), fs, workspaceProvider)
            .filter { it != origin }
            .filter { queriedLanguages.contains(languageProvider.language(it)) }
            .filter { fs.size(it) < configuration.fileSizeLimit }

        emitAll(PathDistancePathCollectorEmitPathsInlinedMapClosure(projectFiles))
    }
}
