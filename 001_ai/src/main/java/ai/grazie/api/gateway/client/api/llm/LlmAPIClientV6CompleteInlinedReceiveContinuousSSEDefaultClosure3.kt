/*
 * Wraps a flow of continuous SSE events so that collecting it runs the upstream through the V6
 * completion collector, which forwards data events and throws on exception events.
 */
package ai.grazie.api.gateway.client.api.llm

import ai.grazie.api.gateway.api.llm.LlmAPI
import ai.grazie.model.cloud.sse.continuous.ContinuousSSEEvent

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow of V6 completion data read from a flow of continuous SSE events.
 */
class LlmAPIClientV6CompleteInlinedReceiveContinuousSSEDefaultClosure3(
    private val flow: Flow<ContinuousSSEEvent>,
    private val companion: ContinuousSSEEvent.Companion,
) : Flow<LlmAPI.Complete.Stream.V6.LLMData> {
    /**
     * Each call starts a fresh collection of the upstream flow, and items reach the collector only
     * while it is being collected.
     */
    override suspend fun collect(collector: FlowCollector<LlmAPI.Complete.Stream.V6.LLMData>) {
        flow.collect(LlmAPIClientV6CompleteReceiveContinuousSSECollector(collector, companion))
    }
}
