/*
 * Sits between a stream of SSE events and a consumer of chat data, so a failure the server reports
 * inside the stream ends collection as an exception rather than arriving as a data item. The older
 * exception events and the V2 exception events both map onto the same ContinuousSSEException
 * types, and only the V2 family has a premature-end case.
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
internal class MultiModalChatCollector<T>(
    private val downstream: FlowCollector<LlmAPI.MultiModalChat.V1.LLMData>,
    private val companion: ContinuousSSEEvent.Companion,
) : FlowCollector<ContinuousSSEEvent> {
    /**
     * A throw here propagates out of the upstream collect call, so the first exception event ends
     * the whole flow and no later events are delivered.
     */
    override suspend fun emit(value: ContinuousSSEEvent) {
        // A Data event is cast to LLMData, so a Data event of any other type fails with
        // ClassCastException; an event matching none of the branches is neither emitted nor
        // thrown.
        when (value) {
            is Data -> downstream.emit(value as LlmAPI.MultiModalChat.V1.LLMData)

            is ContinuousSSEExceptionEvent -> throw when (value) {
                is ContinuousSSEExceptionEvent.Timeout -> ContinuousSSEException.Timeout(value.message)
                is ContinuousSSEExceptionEvent.Cancellation -> ContinuousSSEException.Cancellation(value.reason)
                is ContinuousSSEExceptionEvent.Error -> ContinuousSSEException.Error(value.errorMessage)
            }

            is ContinuousSSEExceptionEventV2 -> throw when (value) {
                is ai.grazie.model.cloud.sse.continuous.ContinuousSSEExceptionEventV2.Timeout -> ContinuousSSEException.Timeout(value.message)
                is ai.grazie.model.cloud.sse.continuous.ContinuousSSEExceptionEventV2.Cancellation -> ContinuousSSEException.Cancellation(value.reason)
                is ai.grazie.model.cloud.sse.continuous.ContinuousSSEExceptionEventV2.PrematureEnd -> ContinuousSSEException.PrematureEnd(value.reason)
                is ai.grazie.model.cloud.sse.continuous.ContinuousSSEExceptionEventV2.Error -> ContinuousSSEException.Error(value.errorMessage)
            }
        }
    }
}
