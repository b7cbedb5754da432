/*
 * Builds a strategy that never supplies context: its collector is empty, its only picker is
 * noContextPicker, its workspace and document providers are inert stubs, and NoCache is used.
 */
package ai.grazie.code.features.common.completion.context.strategy

import ai.grazie.code.features.common.completion.context.collector.emptyContextCollector
import ai.grazie.code.features.common.completion.context.picker.noContextPicker
import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.insight.model.WorkspaceProvider
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow

public fun <Path> fileStrategy(
    configuration: FileStrategyConfiguration
): ContextCollectionStrategy<Path> = ContextCollectionStrategy(
    contextCollector = emptyContextCollector(),
    scorers = emptyList(),
    pickers = listOf(noContextPicker()),
    workspaceProvider = object : WorkspaceProvider<Path> {
        override suspend fun findWorkspaceRoot(path: Path): Path? = null
        override suspend fun workspaceRoots(): Flow<Path> = emptyFlow()
    },
    documentProvider = object : DocumentProvider<Path, Nothing> {
        // Always returns null, so no document is ever resolved for any path.
        override suspend fun document(path: Path): Nothing? = null
        // The parameter type is Nothing, which has no values, so this body cannot be reached with
        // a real argument.
        override suspend fun text(document: Nothing): String = error("Should not be called")
    },
    configuration = configuration.commonStrategyConfiguration,
    cache = NoCache<Path>(),
)
