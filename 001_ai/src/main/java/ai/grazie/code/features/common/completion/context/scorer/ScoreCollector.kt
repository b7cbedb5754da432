package ai.grazie.code.features.common.completion.context.scorer

import ai.grazie.code.features.common.completion.context.CollectedContext
import ai.grazie.code.features.common.completion.context.path.ContextPath
import kotlinx.coroutines.yield
import kotlinx.coroutines.flow.FlowCollector

class ScoreCollector(
  private val scorers: List<PerItemContextScorer>,
  private val origin: ContextPath<*>,
  private val offset: Int,
  private val collector: FlowCollector<CollectedContext<*>>
) : FlowCollector<CollectedContext<*>> {
  override suspend fun emit(value: CollectedContext<*>) {
    for (scorer in scorers) {
      // Yields before each scorer so a long scoring run can be cancelled and lets other coroutines
      // run.
      yield()
      scorer.score(value, origin, offset)
    }
    // Forwards the context only after every scorer has written its metric into it.
    collector.emit(value)
  }
}
