/*
 * Adapts a stream of continuous SSE events into V7 completion data. Data events are cast to
 * `LLMData` and passed to the wrapped downstream collector. Exception events from either the
 * original or the V2 event family end collection by throwing the matching
 * `ContinuousSSEException`. Apart from the downstream it wraps, the emitter keeps no state, so
 * each event is handled on its own.
 */
package ai.grazie.api.gateway.client.api.llm

import ai.grazie.api.gateway.api.llm.LlmAPI
import ai.grazie.model.cloud.sse.continuous.ContinuousSSEEvent
import ai.grazie.model.cloud.sse.continuous.ContinuousSSEException
import ai.grazie.model.cloud.sse.continuous.ContinuousSSEExceptionEvent
import ai.grazie.model.cloud.sse.continuous.ContinuousSSEExceptionEventV2
import ai.grazie.model.cloud.sse.continuous.Data
import kotlinx.coroutines.flow.FlowCollector

/**
 * Forwards data events downstream and turns SSE exception events into thrown exceptions.
 */
class LlmAPIClientV7CompleteEmitter(
    private val downstream: FlowCollector<LlmAPI.Complete.Stream.V7.LLMData>,
    private val receiver: ContinuousSSEEvent.Companion,
) : FlowCollector<ContinuousSSEEvent> {
    /**
     * A throw from `emit` aborts the upstream collect, so the first exception event ends the
     * stream and the caller receives the `ContinuousSSEException`. A `Data` event that is not
     * `LLMData` makes the cast throw `ClassCastException`.
     */
    override suspend fun emit(value: ContinuousSSEEvent) {
        // Only the V2 family has `PrematureEnd`; for example, V2 `PrematureEnd(reason)` becomes
        // `ContinuousSSEException.PrematureEnd(reason)`. An event matching none of the three
        // branches emits nothing.
        when (value) {
            is Data -> downstream.emit(value as LlmAPI.Complete.Stream.V7.LLMData)
            is ContinuousSSEExceptionEvent -> throw when (value) {
                is ContinuousSSEExceptionEvent.Timeout -> ContinuousSSEException.Timeout(value.message)
                is ContinuousSSEExceptionEvent.Cancellation -> ContinuousSSEException.Cancellation(value.reason)
                is ContinuousSSEExceptionEvent.Error -> ContinuousSSEException.Error(value.errorMessage)
            }

            is ContinuousSSEExceptionEventV2 -> throw when (value) {
                is ContinuousSSEExceptionEventV2.Timeout -> ContinuousSSEException.Timeout(value.message)
                is ContinuousSSEExceptionEventV2.Cancellation -> ContinuousSSEException.Cancellation(value.reason)
                is ContinuousSSEExceptionEventV2.PrematureEnd -> ContinuousSSEException.PrematureEnd(value.reason)
                is ContinuousSSEExceptionEventV2.Error -> ContinuousSSEException.Error(value.errorMessage)
            }
        }
    }
}
