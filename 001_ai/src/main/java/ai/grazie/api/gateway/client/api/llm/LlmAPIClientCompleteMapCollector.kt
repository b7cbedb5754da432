/*
 * Adapts a downstream String collector to accept V3 stream responses, forwarding only each
 * response's current text, one emission per response received.
 */
package ai.grazie.api.gateway.client.api.llm

import ai.grazie.api.gateway.api.llm.LlmAPI
import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps each V3 response to its current text.
 */
public class LlmAPIClientCompleteMapCollector(
    private val collector: FlowCollector<String>
) : FlowCollector<LlmAPI.Complete.Stream.V3.Response> {
    override suspend fun emit(value: LlmAPI.Complete.Stream.V3.Response) {
        collector.emit(value.current)
    }
}
