/*
 * Turns untyped server-sent events into chat stream data for a downstream collector. Data events
 * are forwarded, and every exception event of either event family is rethrown as a
 * ContinuousSSEException, which ends collection of the upstream flow.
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
 * Collector that filters SSE events, emitting only data and throwing exceptions for error events
 */
class ChatV7SseCollector(
  private val downstream: FlowCollector<LlmAPI.Chat.Stream.V7.LLMData>,
  private val companion: ContinuousSSEEvent.Companion
) : FlowCollector<Any?> {
  /**
   * Emission suspends until the downstream collector has handled each data item. Exception events
   * map onto the exception of the same kind by their message, reason or errorMessage field. Only
   * the V2 family has a PrematureEnd case.
   */
  @Suppress("UNCHECKED_CAST")
  override suspend fun emit(value: Any?) {
    // The incoming value must be a ContinuousSSEEvent, or the cast throws ClassCastException. A
    // data event is passed on as the event object itself, not unwrapped, so it must also be a chat
    // LLMData.
    when (val event = value as ContinuousSSEEvent) {
      is Data -> downstream.emit(event as LlmAPI.Chat.Stream.V7.LLMData)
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
