/*
 * Adapts an upstream flow of SSE events into a flow of V8 chat data; each collection collects the
 * upstream once, passing every event through a V8ChatSseCollector around the caller's collector.
 */
package ai.grazie.api.gateway.client.api.llm

import ai.grazie.api.gateway.api.llm.LlmAPI
import ai.grazie.model.cloud.sse.continuous.ContinuousSSEEvent

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class LlmAPIClientV8ChatInlinedReceiveContinuousSSEV2DefaultClosure3(
    private val upstream: Flow<ContinuousSSEEvent>,
    private val companion: ContinuousSSEEvent.Companion
) : Flow<LlmAPI.Chat.Stream.V8.LLMData> {
    override suspend fun collect(collector: FlowCollector<LlmAPI.Chat.Stream.V8.LLMData>) =
        upstream.collect(V8ChatSseCollector(collector, companion))
}
