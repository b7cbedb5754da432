/*
 * Cold flow of V8 data: each collect call subscribes to the upstream SSE event flow through a
 * fresh LlmAPIClientV8CompleteV2Collector, which forwards data events and throws on exception
 * events.
 */
package ai.grazie.api.gateway.client.api.llm

import ai.grazie.api.gateway.api.llm.LlmAPI
import ai.grazie.model.cloud.sse.continuous.ContinuousSSEEvent
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow of V8 data built from a flow of continuous SSE events.
 */
public class LlmAPIClientV8CompleteInlinedReceiveContinuousSSEV2DefaultClosure3(
    private val flow: Flow<ContinuousSSEEvent>,
    private val companion: ContinuousSSEEvent.Companion
) : Flow<LlmAPI.Complete.Stream.V8.LLMData> {
    override suspend fun collect(collector: FlowCollector<LlmAPI.Complete.Stream.V8.LLMData>) {
        // Collection finishes when the upstream flow finishes, or fails with the exception thrown
        // by that collector.
        flow.collect(LlmAPIClientV8CompleteV2Collector(collector, companion))
    }
}
