/*
 * Adapts the collector's resolve provider into a suspend function that maps each reference to the
 * source positions it resolves to from one fixed origin path.
 */
package ai.grazie.code.features.common.completion.context.collector

import ai.grazie.code.insight.model.SourcePosition
import kotlinx.coroutines.flow.Flow

internal class ResolvedExternalSymbolCollectorEmitPathsClosure2<Path, Reference>(
  private val collector: ResolvedExternalSymbolCollector<Path, Reference>,
  private val origin: Path
) : suspend (Reference) -> Flow<SourcePosition<Path>> {
  override suspend fun invoke(it: Reference): Flow<SourcePosition<Path>> {
    return collector.resolveProvider.resolve(origin, it)
  }
}
