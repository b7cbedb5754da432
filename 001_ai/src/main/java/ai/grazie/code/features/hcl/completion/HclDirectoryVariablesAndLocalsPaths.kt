/*
 * Collects context paths for HCL completion from the files in the origin's parent directory whose
 * text matches "locals" or "variable". The two plain text searches run as flows that are merged
 * and then deduplicated. The origin file and any non-HCL file are then dropped, and each remaining
 * path is emitted as a ContextPath in the order the merged flow produces it.
 */
package ai.grazie.code.features.hcl.completion

import ai.grazie.code.features.common.completion.context.path.ContextPath
import ai.grazie.code.features.common.completion.context.path.PathCollector
import ai.grazie.code.files.model.FileSystemProvider
import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.files.model.search.TextSearchProvider
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.merge

class HclDirectoryVariablesAndLocalsPaths<Path>(
    private val languageProvider: LanguageProvider<Path>,
    private val fileSystemProviderSelect: FileSystemProvider.Select<Path>,
    private val textSearchProviderPlain: TextSearchProvider.Plain<Path>
) : PathCollector<Path> {
    override suspend fun FlowCollector<ContextPath<Path>>.emitPaths(origin: Path, offset: Int) {
        // A file with no parent yields no paths: the function returns before any search runs.
        val parent = fileSystemProviderSelect.parent(origin) ?: return

        val paths = with(TextSearchProvider) {
            val locals = textSearchProviderPlain.searchIn(parent, "locals", false)
            val variables = textSearchProviderPlain.searchIn(parent, "variable", false)
            // A file that matches both words arrives once from each search, so distinctPaths is
            // what keeps it from being emitted twice.
            merge(locals, variables).distinctPaths()
        }

        emitAll(
            paths
                .filter { it != origin }
                .filter { languageProvider.language(it) == Language.HCL }
                .map { ContextPath(it) }
        )
    }
}
