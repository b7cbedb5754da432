/*
 * Exposes an untyped event flow as a flow of chat V7 data. Each call to collect collects the
 * source through a new ChatV7SseCollector, so data events reach the caller and any exception event
 * ends collection with a thrown ContinuousSSEException.
 */
package ai.grazie.api.gateway.client.api.llm

import ai.grazie.api.gateway.api.llm.LlmAPI
import ai.grazie.model.cloud.sse.continuous.ContinuousSSEEvent

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Wrapper Flow that filters SSE events and emits only data events
 */
class LlmAPIClientV7ChatInlinedReceiveContinuousSSEV2DefaultClosure3(
  private val source: Flow<Any?>,
  private val companion: ContinuousSSEEvent.Companion
) : Flow<LlmAPI.Chat.Stream.V7.LLMData> {
  override suspend fun collect(collector: FlowCollector<LlmAPI.Chat.Stream.V7.LLMData>) {
    source.collect(ChatV7SseCollector(collector, companion))
  }
}
