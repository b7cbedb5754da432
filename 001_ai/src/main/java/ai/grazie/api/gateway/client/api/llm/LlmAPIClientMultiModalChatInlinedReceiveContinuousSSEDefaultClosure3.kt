/*
 * Turns a flow of continuous SSE events into a flow of multimodal chat data. It does this by
 * wrapping whichever collector subscribes in a MultiModalChatCollector.
 */
package ai.grazie.api.gateway.client.api.llm

import ai.grazie.api.gateway.api.llm.LlmAPI
import ai.grazie.model.cloud.sse.continuous.ContinuousSSEEvent

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class LlmAPIClientMultiModalChatInlinedReceiveContinuousSSEDefaultClosure3(
    private val upstream: Flow<ContinuousSSEEvent>,
    private val companion: ContinuousSSEEvent.Companion
) : Flow<LlmAPI.MultiModalChat.V1.LLMData> {
    override suspend fun collect(collector: FlowCollector<LlmAPI.MultiModalChat.V1.LLMData>) {
        // Each collect call subscribes to upstream again with a new wrapping collector, so every
        // collection sees the whole event sequence independently.
        upstream.collect(MultiModalChatCollector<LlmAPI.MultiModalChat.V1.LLMData>(collector, companion))
    }
}
