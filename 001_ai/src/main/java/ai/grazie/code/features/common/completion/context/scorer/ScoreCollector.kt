/*
 * Wraps a flow collector so that each emitted context runs through the scorers in list order
 * before it is passed downstream.
 */
package ai.grazie.code.features.common.completion.context.scorer

import ai.grazie.code.features.common.completion.context.CollectedContext
import ai.grazie.code.features.common.completion.context.path.ContextPath
import kotlinx.coroutines.yield
import kotlinx.coroutines.flow.FlowCollector

class ScoreCollector<Path>(
  private val scorers: List<PerItemContextScorer<Path>>,
  private val origin: ContextPath<Path>,
  private val offset: Int,
  private val collector: FlowCollector<CollectedContext<Path>>
) : FlowCollector<CollectedContext<Path>> {
  override suspend fun emit(value: CollectedContext<Path>) {
    for (scorer in scorers) {
      // Yielding before each scorer checks for cancellation and lets other coroutines run.
      yield()
      scorer.score(value, origin, offset)
    }
    collector.emit(value)
  }
}
