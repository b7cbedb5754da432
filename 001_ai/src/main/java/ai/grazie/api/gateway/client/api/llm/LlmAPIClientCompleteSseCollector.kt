/*
 * Filters continuous SSE events for V3 completion: data events go on to the wrapped response
 * collector, and exception events end the stream by throwing. Its input type matches what
 * LlmAPIClientCompleteSseStringCollector emits, and its output type matches what
 * LlmAPIClientCompleteMapCollector takes, so the three can chain from raw strings to text.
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
 * Passes V3 response events downstream and turns exception events into thrown [ContinuousSSEException]s.
 */
public class LlmAPIClientCompleteSseCollector(
    private val collector: FlowCollector<LlmAPI.Complete.Stream.V3.Response>,
    private val companion: ContinuousSSEEvent.Companion
) : FlowCollector<ContinuousSSEEvent> {
    /**
     * The throw happens inside emit, so it propagates out of the upstream collect call and ends
     * collection; no later events are delivered.
     */
    override suspend fun emit(value: ContinuousSSEEvent) {
        // Both exception event families map to the same ContinuousSSEException types: Timeout
        // keeps message, Cancellation keeps reason and Error keeps errorMessage. Only the V2
        // family has PrematureEnd. An event matching no branch is ignored.
        when (value) {
            is Data -> collector.emit(value as LlmAPI.Complete.Stream.V3.Response)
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
