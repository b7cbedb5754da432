/*
 * Wraps a flow of source positions so that each one, as it is collected, is re-emitted as an
 * ExternalSymbol context path carrying that position under SourcePositionKey.
 */
package ai.grazie.code.features.common.completion.context.collector

import ai.grazie.code.features.common.completion.context.path.ContextPath
import ai.grazie.code.insight.model.SourcePosition

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ResolvedExternalSymbolCollectorEmitPathsInlinedMapClosure<Path>(private val upstream: Flow<SourcePosition<Path>>) : Flow<ContextPath<Path>> {
  override suspend fun collect(collector: FlowCollector<ContextPath<Path>>) {
    upstream.collect {
      collector.emit(ContextPath(it.path, "ExternalSymbol").apply { put(SourcePositionKey, it) })
    }
  }
}
