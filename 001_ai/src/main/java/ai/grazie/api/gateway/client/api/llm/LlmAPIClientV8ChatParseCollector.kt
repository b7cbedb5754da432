/*
 * Parses each raw SSE string into a `ContinuousSSEEvent` with `parseV2`, using the supplied
 * serializer and JSON, and emits it downstream.
 */
package ai.grazie.api.gateway.client.api.llm

import ai.grazie.model.cloud.sse.continuous.ContinuousSSEEvent
import ai.grazie.model.cloud.sse.continuous.parseV2
import ai.grazie.utils.json.JSON
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.serialization.KSerializer

/**
 * Parses raw SSE lines into continuous SSE events.
 */
class LlmAPIClientV8ChatParseCollector(
    private val downstream: FlowCollector<Any?>,
    private val serializer: KSerializer<*>,
    private val json: JSON,
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        // Parsing runs inside `emit`, so a `parseV2` failure propagates to the upstream collect
        // and stops the flow.
        val event = ContinuousSSEEvent.parseV2(value, serializer, json)
        return downstream.emit(event)
    }
}
