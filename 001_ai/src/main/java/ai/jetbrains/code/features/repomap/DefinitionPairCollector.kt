/*
 * Forwards each received source position downstream, paired with the fixed candidate, in arrival
 * order, suspending until downstream accepts it.
 */
package ai.jetbrains.code.features.repomap

import ai.grazie.code.insight.model.SourcePosition

import kotlinx.coroutines.flow.FlowCollector

class DefinitionPairCollector<Path>(
    private val collector: FlowCollector<Pair<String, SourcePosition<Path>>>,
    private val candidate: String
) : FlowCollector<SourcePosition<Path>> {
    override suspend fun emit(value: SourcePosition<Path>) = collector.emit(candidate to value)
}
