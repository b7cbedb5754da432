/*
 * Sits between parsed SSE events and V5 LLMData consumers. It unwraps data events and sends them
 * on to `$this_unsafeFlow`. Timeout, cancellation, premature-end and error events from both
 * exception-event families become ContinuousSSEException values that are thrown out of emit.
 * Throwing ends the collection, so no event after an exception event is delivered.
 */
package ai.grazie.api.gateway.client.api.llm

import ai.grazie.api.gateway.api.llm.LlmAPI
import ai.grazie.model.cloud.sse.continuous.ContinuousSSEEvent
import ai.grazie.model.cloud.sse.continuous.ContinuousSSEException
import ai.grazie.model.cloud.sse.continuous.ContinuousSSEExceptionEvent
import ai.grazie.model.cloud.sse.continuous.ContinuousSSEExceptionEventV2
import ai.grazie.model.cloud.sse.continuous.Data

import kotlinx.coroutines.flow.FlowCollector

class LlmAPIClientV5ChatSseEventCollector<T>(
    @JvmField public val `$this_unsafeFlow`: FlowCollector<LlmAPI.Chat.Stream.V5.LLMData>,
    @JvmField public val `$receiver`: ContinuousSSEEvent.Companion,
) : FlowCollector<Any?> {
  /**
   * Every value must be a ContinuousSSEEvent, and a Data event must also be a V5 LLMData, or the
   * casts throw ClassCastException.
   */
  public override suspend fun emit(value: Any?) {
    ((value as ContinuousSSEEvent).let {
      // Data is matched first. Only data events reach the downstream collector, and every
      // exception branch throws instead of emitting.
      when (it) {
        is Data -> 
            `$this_unsafeFlow`.emit(it as LlmAPI.Chat.Stream.V5.LLMData)
        is ContinuousSSEExceptionEvent -> 
            throw (when (it) {
              is ContinuousSSEExceptionEvent.Timeout -> 
                  ContinuousSSEException.Timeout(it.message)
              is ContinuousSSEExceptionEvent.Cancellation -> 
                  ContinuousSSEException.Cancellation(it.reason)
              is ContinuousSSEExceptionEvent.Error -> 
                  ContinuousSSEException.Error(it.errorMessage)
            })
        is ContinuousSSEExceptionEventV2 -> 
            throw (when (it) {
              is ContinuousSSEExceptionEventV2.Timeout -> 
                  ContinuousSSEException.Timeout(it.message)
              is ContinuousSSEExceptionEventV2.Cancellation -> 
                  ContinuousSSEException.Cancellation(it.reason)
              is ContinuousSSEExceptionEventV2.PrematureEnd -> 
                  ContinuousSSEException.PrematureEnd(it.reason)
              is ContinuousSSEExceptionEventV2.Error -> 
                  ContinuousSSEException.Error(it.errorMessage)
            })
      }
    })
  }
}
