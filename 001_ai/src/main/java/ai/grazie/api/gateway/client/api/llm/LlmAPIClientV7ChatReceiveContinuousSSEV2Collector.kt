/*
 * Parses each raw SSE string with parseV2, using the given serializer and JSON setup, and forwards
 * the resulting event downstream.
 */
package ai.grazie.api.gateway.client.api.llm

import ai.grazie.model.cloud.sse.continuous.ContinuousSSEEvent
import ai.grazie.model.cloud.sse.continuous.parseV2
import ai.grazie.utils.json.JSON

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.serialization.KSerializer

/**
 * Parses raw [String] events into [ContinuousSSEEvent] models
 */
class LlmAPIClientV7ChatReceiveContinuousSSEV2Collector<T>(
    private val downstream: FlowCollector<ContinuousSSEEvent>,
    private val serializer: KSerializer<T>,
    private val json: JSON,
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        // Any exception thrown by parseV2 propagates out of emit and stops the upstream
        // collection.
        val event = ContinuousSSEEvent.parseV2(value, serializer, json)
        downstream.emit(event)
    }
}
