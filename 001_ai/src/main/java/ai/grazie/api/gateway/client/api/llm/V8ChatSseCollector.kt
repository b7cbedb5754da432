/*
 * Sits between a raw SSE event flow and a V8 chat data collector, handling events one at a time in
 * arrival order. Data events pass through, and the first exception event of either event version
 * ends the stream by throwing.
 */
package ai.grazie.api.gateway.client.api.llm

import ai.grazie.api.gateway.api.llm.LlmAPI
import ai.grazie.model.cloud.sse.continuous.ContinuousSSEEvent
import ai.grazie.model.cloud.sse.continuous.ContinuousSSEException
import ai.grazie.model.cloud.sse.continuous.ContinuousSSEExceptionEvent
import ai.grazie.model.cloud.sse.continuous.ContinuousSSEExceptionEventV2
import ai.grazie.model.cloud.sse.continuous.Data

import kotlinx.coroutines.flow.FlowCollector

// Forwards data events downstream and turns exception events into thrown exceptions.
class V8ChatSseCollector(
    private val downstream: FlowCollector<LlmAPI.Chat.Stream.V8.LLMData>,
    private val companion: ContinuousSSEEvent.Companion
) : FlowCollector<ContinuousSSEEvent> {
    /**
     * A throw here escapes upstream.collect, so no later events are delivered. Each Data event
     * must also be a V8 chat LLMData, or the cast throws ClassCastException. The V2 branch maps
     * like the first one and adds PrematureEnd; the message, reason or error text is copied into
     * the exception.
     */
    override suspend fun emit(value: ContinuousSSEEvent) =
        when (value) {
            is Data -> downstream.emit(value as LlmAPI.Chat.Stream.V8.LLMData)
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
