/*
 * Exposes an upstream flow of parsed chat events as a flow of chat LLM data. Collecting it
 * collects upstream through ChatSseHandleCollector, which forwards data events and throws on
 * exception events.
 */
package ai.grazie.api.gateway.client.api.llm

import ai.grazie.api.gateway.api.llm.LlmAPI
import ai.grazie.model.cloud.sse.continuous.ContinuousSSEEvent
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class LlmAPIClientV6ChatInlinedReceiveContinuousSSEDefaultClosure3(
    private val upstream: Flow<Any?>,
    private val companion: ContinuousSSEEvent.Companion,
) : Flow<LlmAPI.Chat.Stream.V6.LLMData> {
    override suspend fun collect(collector: FlowCollector<LlmAPI.Chat.Stream.V6.LLMData>): Unit =
        upstream.collect(ChatSseHandleCollector<LlmAPI.Chat.Stream.V6.LLMData>(collector, companion))
}
