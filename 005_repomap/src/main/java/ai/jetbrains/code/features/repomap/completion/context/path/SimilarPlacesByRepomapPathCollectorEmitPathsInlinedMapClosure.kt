/*
 * Adapts a Flow<T> into a Flow<R>: each collect call collects the wrapped flow into an adapter
 * built around the downstream collector.
 */
package ai.jetbrains.code.features.repomap.completion.context.path

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SimilarPlacesByRepomapPathCollectorEmitPathsInlinedMapClosure<T, R>(private val thisUnsafeTransform: Flow<T>) : Flow<R> {

    override suspend fun collect(collector: FlowCollector<R>) {
        thisUnsafeTransform.collect(SimilarPlacesByRepomapPathCollectorEmitPathsInlinedMapClosure1x2(collector))
    }
}
