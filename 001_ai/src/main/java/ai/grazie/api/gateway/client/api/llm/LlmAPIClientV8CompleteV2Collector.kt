/*
 * Unwraps continuous SSE events into V8 completion data, and
 * LlmAPIClientV8CompleteInlinedReceiveContinuousSSEV2DefaultClosure3 uses it for each collection.
 * Data events pass to the wrapped collector, while exception events become thrown
 * ContinuousSSEExceptions that end the stream.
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
 * Passes V8 data events downstream and turns exception events into thrown [ContinuousSSEException]s.
 */
public class LlmAPIClientV8CompleteV2Collector(
    private val collector: FlowCollector<LlmAPI.Complete.Stream.V8.LLMData>,
    private val companion: ContinuousSSEEvent.Companion
) : FlowCollector<ContinuousSSEEvent> {
    /**
     * Emission suspends until the downstream collector returns, and a throw here escapes through
     * the upstream flow's collect to whoever collects the V8 flow.
     */
    override suspend fun emit(value: ContinuousSSEEvent) {
        // Exception events from either family map to the same exception types: Timeout keeps
        // message, Cancellation keeps reason and Error keeps errorMessage. PrematureEnd exists
        // only in the V2 family. Events matching no branch are dropped.
        when (value) {
            is Data -> collector.emit(value as LlmAPI.Complete.Stream.V8.LLMData)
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
