package ai.grazie.code.features.common.completion.context.collector

import ai.grazie.code.insight.model.SourcePosition

internal class ResolvedExternalSymbolCollectorEmitPathsClosure2<Path>(
  private val collector: ResolvedExternalSymbolCollector<Path>,
  private val origin: Path
) : suspend (Path) -> SourcePosition<Path>? {
  override suspend fun invoke(it: Path): SourcePosition<Path>? {
    // Resolution is always relative to the origin this closure was built with; a null result means
    // the path did not resolve.
    return collector.resolveProvider.resolve(origin, it)
  }
}
