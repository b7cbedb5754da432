/*
 * Flow of V7 completion data where each collect starts a new collection of the source SSE flow,
 * routed through an `LlmAPIClientV7CompleteEmitter`.
 */
package ai.grazie.api.gateway.client.api.llm

import ai.grazie.api.gateway.api.llm.LlmAPI
import ai.grazie.model.cloud.sse.continuous.ContinuousSSEEvent
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow of completion data built from a flow of continuous SSE events.
 */
class LlmAPIClientV7CompleteInlinedReceiveContinuousSSEV2DefaultClosure3(
    private val source: Flow<ContinuousSSEEvent>,
    private val receiver: ContinuousSSEEvent.Companion,
) : Flow<LlmAPI.Complete.Stream.V7.LLMData> {
    /**
     * Exceptions thrown by the emitter for exception events propagate out of this collect to the
     * caller.
     */
    override suspend fun collect(collector: FlowCollector<LlmAPI.Complete.Stream.V7.LLMData>) {
        source.collect(LlmAPIClientV7CompleteEmitter(collector, receiver))
    }
}
