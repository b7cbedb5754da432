/*
 * Wraps a flow of source positions so that each position is paired with a fixed name, which yields
 * a flow of name and position pairs.
 */
package ai.jetbrains.code.features.repomap

import ai.grazie.code.insight.model.SourcePosition

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class RepoMapGetDefinitionsInlinedMapClosure(private val unsafeTransform: Flow<SourcePosition>, private val name: String) : Flow<Pair<String, SourcePosition>> {
  override suspend fun collect(collector: FlowCollector<Pair<String, SourcePosition>>) {
    return unsafeTransform.collect(
      object : FlowCollector<SourcePosition> {
        override suspend fun emit(value: SourcePosition): Unit {
          // Each upstream value is forwarded at once and in the same order, with nothing buffered.
          collector.emit(name to value)
        }
      }
    )
  }
}
