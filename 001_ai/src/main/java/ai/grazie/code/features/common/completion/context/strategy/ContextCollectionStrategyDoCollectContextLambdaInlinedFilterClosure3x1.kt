/*
 * Wraps an upstream flow of collected contexts so that each call to collect re-collects the
 * upstream through a fresh collector built from the downstream collector and the strategy; nothing
 * runs until collect is called.
 */
package ai.grazie.code.features.common.completion.context.strategy

import ai.grazie.code.features.common.completion.context.CollectedContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

public class ContextCollectionStrategyDoCollectContextLambdaInlinedFilterClosure3x1<Path>(
    private val upstream: Flow<CollectedContext<Path>>,
    private val strategy: ContextCollectionStrategy<Path>
) : Flow<CollectedContext<Path>> {
    
    override suspend fun collect(collector: FlowCollector<CollectedContext<Path>>) = upstream.collect(
        ContextCollectionStrategyDoCollectContextLambdaInlinedFilterClosure3x1x2(collector, strategy)
    )
}
