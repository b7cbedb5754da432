/*
 * Tags each source position it receives with a fixed candidate string and forwards that pair to
 * the wrapped collector.
 */
package ai.jetbrains.code.features.repomap

import ai.grazie.code.insight.model.SourcePosition

import kotlinx.coroutines.flow.FlowCollector

internal class RepoMapGetDefinitionsInvokeSuspendMapCollector(val unsafeFlow: FlowCollector<kotlin.Pair<String, SourcePosition>>, val candidate: String) : FlowCollector<SourcePosition> {
  override suspend fun emit(value: SourcePosition): Unit {
    unsafeFlow.emit(candidate to value)
  }
}
