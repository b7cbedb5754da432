/*
 * Parses each raw server-sent event string of a chat stream into a ContinuousSSEEvent, decoding
 * its data with the given serializer and JSON settings, and passes the result downstream.
 */
package ai.grazie.api.gateway.client.api.llm

import ai.grazie.model.cloud.sse.continuous.ContinuousSSEEvent
import ai.grazie.model.cloud.sse.continuous.parse
import ai.grazie.utils.json.JSON
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.serialization.KSerializer

class ChatSseParseCollector<T>(
    private val downstream: FlowCollector<Any?>,
    private val serializer: KSerializer<Any?>,
    private val json: JSON,
) : FlowCollector<Any?> {
    /**
     * Any non-string value fails the cast before parsing starts.
     */
    override suspend fun emit(value: Any?): Unit = downstream.emit(
        ContinuousSSEEvent.parse(
            event = value as String,
            dataSerializer = serializer,
            json = json,
        )
    )
}
