/*
 * Adapts a ContextCollectionStrategy to the legacy interface by forwarding each path and offset to
 * it, with the pre-score limit and soft timeout fixed for this delegate.
 */
package ai.grazie.code.features.common.completion.context.strategy

import ai.grazie.code.features.common.completion.context.CollectedContext
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.asFlow
import kotlin.time.Duration

/**
 * Legacy strategy for collecting context for completions.
 * Delegates execution to the [contextCollectionStrategy].
 */
public class LegacyContextCollectionStrategyDelegate<Path>(
    override val name: String,
    override val description: String,
    private val contextCollectionStrategy: () -> ContextCollectionStrategy<Path>,
    private val preScoreLimit: Int,
    private val softTimeout: Duration,
) : LegacyContextCollectionStrategy<Path> {
    
    /**
     * The factory runs at most once, on first use, and every later call reuses that strategy
     * instance.
     */
    private val strategyInstance by lazy { contextCollectionStrategy.invoke() }
    
    override suspend fun FlowCollector<CollectedContext<Path>>.emitContexts(
        path: Path,
        offset: Int
    ) {
        // The result is turned into a flow and emitted into the receiver collector.
        strategyInstance.collectContext(
            path = path,
            offset = offset,
            preScoreLimit = preScoreLimit,
            softTimeout = softTimeout
        ).asFlow().collect(this)
    }
}
