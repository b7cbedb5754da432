/*
 * Turns a flow of source positions into (candidate, position) pairs, all of which share one
 * candidate string.
 */
package ai.jetbrains.code.features.repomap

import ai.grazie.code.insight.model.SourcePosition

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class CandidateDefinitionFlow<Path>(
    private val upstream: Flow<SourcePosition<Path>>,
    private val candidate: String
) : Flow<Pair<String, SourcePosition<Path>>> {
    override suspend fun collect(collector: FlowCollector<Pair<String, SourcePosition<Path>>>) {
        // Each collect call collects upstream anew and forwards it through
        // DefinitionPairCollector.
        upstream.collect(DefinitionPairCollector(collector, candidate))
    }
}
