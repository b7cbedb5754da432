/*
 * Turns each parsed server-sent event of a chat stream into either a forwarded LLM data item or a
 * thrown exception. Upstream values arrive as Any? and are cast to ContinuousSSEEvent. Data events
 * go to the downstream collector. Timeout, cancellation, premature-end and error events of either
 * event version become the matching ContinuousSSEException, which ends collection.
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
 * Expects values already parsed into ContinuousSSEEvent, such as those the parse collectors emit,
 * not raw event strings.
 */
class ChatSseHandleCollector<T>(
    private val downstream: FlowCollector<LlmAPI.Chat.Stream.V6.LLMData>,
    private val companion: ContinuousSSEEvent.Companion,
) : FlowCollector<Any?> {
    /**
     * An exception thrown here leaves emit and reaches whoever collects the upstream flow, so no
     * later events are handled.
     */
    override suspend fun emit(value: Any?) {
        // A value that is not a ContinuousSSEEvent, null included, fails this cast with a
        // ClassCastException instead of being skipped.
        when (val event = value as ContinuousSSEEvent) {
            // Data events are the LLM payload itself and are passed on unchanged
            is Data -> downstream.emit(
                value = event as LlmAPI.Chat.Stream.V6.LLMData,
            )
            // Exception events end the stream with the matching exception
            is ContinuousSSEExceptionEvent -> throw when (event) {
                is ContinuousSSEExceptionEvent.Timeout -> ContinuousSSEException.Timeout(event.message)
                is ContinuousSSEExceptionEvent.Cancellation -> ContinuousSSEException.Cancellation(event.reason)
                is ContinuousSSEExceptionEvent.Error -> ContinuousSSEException.Error(event.errorMessage)
            }
            is ContinuousSSEExceptionEventV2 -> throw when (event) {
                is ContinuousSSEExceptionEventV2.Timeout -> ContinuousSSEException.Timeout(event.message)
                is ContinuousSSEExceptionEventV2.Cancellation -> ContinuousSSEException.Cancellation(event.reason)
                is ContinuousSSEExceptionEventV2.PrematureEnd -> ContinuousSSEException.PrematureEnd(event.reason)
                is ContinuousSSEExceptionEventV2.Error -> ContinuousSSEException.Error(event.errorMessage)
            }
        }
    }
}
