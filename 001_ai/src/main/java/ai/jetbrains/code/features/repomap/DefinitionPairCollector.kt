package ai.jetbrains.code.features.repomap

import ai.grazie.code.insight.model.SourcePosition

import kotlinx.coroutines.flow.FlowCollector

/**
 * Tags each emitted position with the fixed candidate name before passing it downstream.
 */
class DefinitionPairCollector(
    private val collector: FlowCollector<Pair<String, SourcePosition>>,
    private val candidate: String
) : FlowCollector<SourcePosition> {
    override suspend fun emit(value: SourcePosition) = collector.emit(candidate to value)
}
