/*
 * A cold flow that pairs each definition position from the source with one fixed identifier, in
 * source order.
 */
package ai.jetbrains.code.features.repomap

import ai.grazie.code.insight.model.SourcePosition
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class RepoMapResolveReferencesInvokeSuspendInlinedMapClosure3x1(private val source: Flow<SourcePosition>, private val identifier: String) : Flow<Pair<String, SourcePosition>> {
    /**
     * Each collection collects the source again, and exceptions from the source propagate to the
     * caller.
     */
    override suspend fun collect(collector: FlowCollector<Pair<String, SourcePosition>>) = source.collect { definer -> collector.emit(identifier to definer) }
}
