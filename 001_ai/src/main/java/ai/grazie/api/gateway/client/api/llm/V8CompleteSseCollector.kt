/*
 * Turns raw SSE payload strings into parsed events for the next collector, using the serializer
 * and JSON given at construction.
 */
package ai.grazie.api.gateway.client.api.llm

import ai.grazie.model.cloud.sse.continuous.ContinuousSSEEvent
import ai.grazie.model.cloud.sse.continuous.parseV2
import ai.grazie.utils.json.JSON

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.serialization.KSerializer

// Parses raw SSE payload strings into events.
class V8CompleteSseCollector(
    private val downstream: FlowCollector<ContinuousSSEEvent>,
    private val serializer: KSerializer<*>,
    private val json: JSON
) : FlowCollector<String> {
    /**
     * Each string is parsed and forwarded immediately, keeping arrival order.
     */
    override suspend fun emit(value: String) = downstream.emit(ContinuousSSEEvent.parseV2(value, serializer, json))
}
