/*
 * Turns each raw SSE string into a ContinuousSSEEvent using the given serializer and JSON
 * instance, then passes it straight to the wrapped event collector.
 */
package ai.grazie.api.gateway.client.api.llm

import ai.grazie.model.cloud.sse.continuous.ContinuousSSEEvent
import ai.grazie.model.cloud.sse.continuous.parse
import ai.grazie.utils.json.JSON
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.serialization.KSerializer

/**
 * Parses each raw SSE string into a [ContinuousSSEEvent].
 */
public class LlmAPIClientCompleteSseStringCollector<T>(
    private val collector: FlowCollector<ContinuousSSEEvent>,
    private val serializer: KSerializer<T>,
    private val json: JSON
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        // The serializer decides how the event's payload is decoded; T is used only here.
        val event = ContinuousSSEEvent.parse(value, serializer, json)
        collector.emit(event)
    }
}
