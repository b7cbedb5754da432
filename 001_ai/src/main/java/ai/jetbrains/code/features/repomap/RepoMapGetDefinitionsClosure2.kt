/*
 * A suspend function that maps a candidate name to a flow of its definitions from the symbol
 * index, each paired with that candidate.
 */
package ai.jetbrains.code.features.repomap

import ai.grazie.code.features.resolve.SymbolIndex
import ai.grazie.code.insight.model.SourcePosition

import kotlinx.coroutines.flow.Flow

internal class RepoMapGetDefinitionsClosure2<Path>(
    private val symbolIndex: SymbolIndex<Path>
) : suspend (String) -> Flow<Pair<String, SourcePosition<Path>>> {
    override suspend fun invoke(candidate: String) =
        CandidateDefinitionFlow(symbolIndex.getDefinitions(candidate), candidate)
}
