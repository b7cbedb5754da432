package ai.grazie.code.features.common.completion.context.collector

import ai.grazie.DataHolder
import ai.grazie.code.features.common.completion.context.CollectedContext
import ai.grazie.code.insight.model.SourcePosition
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flow

/** Collects contexts for a place ([offset]) in the [origin] file. */
interface ContextCollector<Path> {
    /**
     * Contexts are emitted into the caller's collector, so collectors can be nested without
     * building a flow for each one.
     */
    suspend fun FlowCollector<CollectedContext<Path>>.emitContexts(origin: Path, offset: Int)
}

/** The contexts of this collector as a cold flow. */
fun <Path> ContextCollector<Path>.contexts(origin: Path, offset: Int): Flow<CollectedContext<Path>> =
    flow { emitContexts(origin, offset) }

/** A collector that finds nothing. */
fun <Path> emptyContextCollector(): ContextCollector<Path> = object : ContextCollector<Path> {
    override suspend fun FlowCollector<CollectedContext<Path>>.emitContexts(origin: Path, offset: Int) = Unit
}

/** The contexts of each of [contextCollectors] in turn. */
class AggregatedContextCollector<Path>(
    private val contextCollectors: List<ContextCollector<Path>>,
) : ContextCollector<Path> {
    override suspend fun FlowCollector<CollectedContext<Path>>.emitContexts(origin: Path, offset: Int) {
        // Collectors run one after another in list order, and each starts only when the previous
        // one finishes. A failure stops the rest.
        for (collector in contextCollectors) with(collector) { emitContexts(origin, offset) }
    }
}

/** The place a context path was resolved to. */
object SourcePositionKey : DataHolder.Key<SourcePosition<*>>()
