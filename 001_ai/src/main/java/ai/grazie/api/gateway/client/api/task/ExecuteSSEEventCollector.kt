/*
 * Parses each incoming value, which must be a String, into a ContinuousSSEEvent using the given
 * serializer and JSON settings. It then forwards the parsed event downstream, one event per value.
 */
package ai.grazie.api.gateway.client.api.task

import ai.grazie.model.cloud.sse.continuous.ContinuousSSEEvent
import ai.grazie.model.cloud.sse.continuous.parse
import ai.grazie.utils.json.JSON

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.serialization.KSerializer

class ExecuteSSEEventCollector<T>(
    private val downstream: FlowCollector<Any?>,
    private val serializer: KSerializer<*>,
    private val json: JSON,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        val event = ContinuousSSEEvent.parse(value as String, serializer, json)

        downstream.emit(event)
    }
}
