/*
 * Parses each raw value arriving from an SSE stream into a ContinuousSSEEvent, using the given
 * serializer and JSON instance, and passes the result downstream.
 */
package ai.grazie.api.gateway.client.api.meta

import ai.grazie.model.cloud.sse.continuous.ContinuousSSEEvent
import ai.grazie.model.cloud.sse.continuous.parse
import ai.grazie.utils.json.JSON
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.serialization.KSerializer

class AnswerStreamEventParser<T>(
    private val collector: FlowCollector<ContinuousSSEEvent>,
    private val serializer: KSerializer<T>,
    private val json: JSON,
) : FlowCollector<Any> {
    override suspend fun emit(value: Any) {
        // Every value must be a String; anything else fails this cast with ClassCastException
        // before parsing starts.
        collector.emit(ContinuousSSEEvent.parse(value as String, serializer, json))
    }
}
