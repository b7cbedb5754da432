/*
 * Parses each raw SSE line into a ContinuousSSEEvent through parseV2, using the given serializer
 * and JSON settings, and passes the event on to the downstream collector.
 */
package ai.grazie.api.gateway.client.api.llm

import ai.grazie.model.cloud.sse.continuous.ContinuousSSEEvent
import ai.grazie.model.cloud.sse.continuous.parseV2
import ai.grazie.utils.json.JSON

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.serialization.KSerializer

/**
 * Collector that parses raw SSE lines into ContinuousSSEEvent
 */
class CompleteV7SseParseCollector(
  private val downstream: FlowCollector<Any?>,
  private val serializer: KSerializer<*>,
  private val json: JSON
) : FlowCollector<Any?> {
  override suspend fun emit(value: Any?) {
    // Each value must be a String, or the cast throws. Any exception from parseV2 ends collection.
    downstream.emit(ContinuousSSEEvent.parseV2(value as String, serializer, json))
  }
}
