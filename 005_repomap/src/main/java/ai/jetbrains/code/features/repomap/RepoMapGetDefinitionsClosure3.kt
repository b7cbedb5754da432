/*
 * Turns a candidate identifier into a flow of its definition positions, each tagged with that
 * identifier.
 */
package ai.jetbrains.code.features.repomap

import ai.grazie.code.insight.model.DefinitionsProvider
import ai.grazie.code.insight.model.SourcePosition
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

internal class RepoMapGetDefinitionsClosure3(private val definitionsProvider: DefinitionsProvider) : suspend (String) -> Flow<Pair<String, SourcePosition>> {
    override suspend operator fun invoke(candidate: String): Flow<Pair<String, SourcePosition>> {
        // The mapping is lazy, so positions are tagged only as the returned flow is collected.
        return definitionsProvider.getDefinitions(candidate).map { definition -> candidate to definition }
    }
}
