/*
 * Parses each raw SSE string from the upstream flow into a ContinuousSSEEvent and emits the parsed
 * event to `$this_unsafeFlow`. Parsing uses `$deserializer` and `$json`.
 */
package ai.grazie.api.gateway.client.api.llm

import ai.grazie.model.cloud.sse.continuous.ContinuousSSEEvent
import ai.grazie.model.cloud.sse.continuous.parse
import ai.grazie.utils.json.JSON

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.serialization.KSerializer

class LlmAPIClientV5ChatSseStringCollector<T>(
    @JvmField public val `$this_unsafeFlow`: FlowCollector<Any?>,
    @JvmField public val `$deserializer`: KSerializer<*>,
    @JvmField public val `$json`: JSON,
) : FlowCollector<Any?> {
  public override suspend fun emit(value: Any?) {
    // The value must be a String, or the cast throws. Any exception from parse propagates out of
    // emit and stops the collection.
    `$this_unsafeFlow`.emit(ContinuousSSEEvent.parse(value as String, `$deserializer`, `$json`))
  }
}
