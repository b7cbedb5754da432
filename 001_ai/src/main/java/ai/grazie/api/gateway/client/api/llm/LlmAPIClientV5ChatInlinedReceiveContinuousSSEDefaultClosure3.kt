/*
 * Turns an untyped flow of continuous SSE events into a Flow of V5 LLMData. Each call to collect
 * starts a new collection of `$this_collect` and routes every item through
 * LlmAPIClientV5ChatSseEventCollector, which forwards data events and throws on exception events.
 */
package ai.grazie.api.gateway.client.api.llm

import ai.grazie.api.gateway.api.llm.LlmAPI
import ai.grazie.model.cloud.sse.continuous.ContinuousSSEEvent

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Unwraps continuous SSE events into V5 LLM data, throwing on exception events.
 */
class LlmAPIClientV5ChatInlinedReceiveContinuousSSEDefaultClosure3(
    @JvmField public val `$this_collect`: Flow<Any?>,
    @JvmField public val `$receiver`: ContinuousSSEEvent.Companion,
) : Flow<LlmAPI.Chat.Stream.V5.LLMData> {
  public override suspend fun collect(collector: FlowCollector<LlmAPI.Chat.Stream.V5.LLMData>) {
    // The downstream collector and `$receiver` are handed to the event collector, so a thrown
    // event ends this collect call as well.
    `$this_collect`.collect(LlmAPIClientV5ChatSseEventCollector<Any?>(collector, `$receiver`))
  }
}
