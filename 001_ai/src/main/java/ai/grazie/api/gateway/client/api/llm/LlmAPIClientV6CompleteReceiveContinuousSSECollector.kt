/*
 * Turns each continuous SSE event into either a V6 completion item for the downstream collector or
 * a thrown ContinuousSSEException. Data events are cast and emitted. Both exception-event families
 * map case by case to the exception of the same kind, copying its message or reason. The thrown
 * exception propagates out of the upstream collect call and ends the stream.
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
 * Passes data events on as V6 completion data and throws a [ContinuousSSEException] for exception events.
 */
class LlmAPIClientV6CompleteReceiveContinuousSSECollector(
    private val downstream: FlowCollector<LlmAPI.Complete.Stream.V6.LLMData>,
    private val companion: ContinuousSSEEvent.Companion,
) : FlowCollector<ContinuousSSEEvent> {
    /**
     * This runs on the upstream collector's coroutine, and downstream.emit suspends until the
     * consumer has taken the item, so a slow consumer slows the reading of events.
     */
    override suspend fun emit(value: ContinuousSSEEvent) {
        when (value) {
            is Data -> downstream.emit(value as LlmAPI.Complete.Stream.V6.LLMData)
            is ContinuousSSEExceptionEvent -> throw when (value) {
                is ContinuousSSEExceptionEvent.Error -> ContinuousSSEException.Error(errorMessage = value.errorMessage)
                is ContinuousSSEExceptionEvent.Timeout -> ContinuousSSEException.Timeout(message = value.message)
                is ContinuousSSEExceptionEvent.Cancellation -> ContinuousSSEException.Cancellation(reason = value.reason)
            }

            is ContinuousSSEExceptionEventV2 -> {
                // The V2 family adds PrematureEnd, which the older exception event type lacks. Its
                // three other cases map the same way as above.
                throw when (value) {
                    is ContinuousSSEExceptionEventV2.Error -> ContinuousSSEException.Error(errorMessage = value.errorMessage)
                    is ContinuousSSEExceptionEventV2.Timeout -> ContinuousSSEException.Timeout(message = value.message)
                    is ContinuousSSEExceptionEventV2.Cancellation -> ContinuousSSEException.Cancellation(reason = value.reason)
                    is ContinuousSSEExceptionEventV2.PrematureEnd -> ContinuousSSEException.PrematureEnd(reason = value.reason)
                }
            }
        }
    }
}
