/*
 * Narrows a stream of continuous SSE events to its Data items for a downstream collector. The
 * upstream calls emit once per event. An exception event from either the original or the V2 family
 * becomes the ContinuousSSEException subclass of the same name. That exception propagates out of
 * emit, so collection stops at that event.
 */
package ai.grazie.client.common.extensions

import ai.grazie.model.cloud.sse.continuous.ContinuousSSEEvent
import ai.grazie.model.cloud.sse.continuous.ContinuousSSEException
import ai.grazie.model.cloud.sse.continuous.ContinuousSSEExceptionEvent
import ai.grazie.model.cloud.sse.continuous.ContinuousSSEExceptionEventV2
import ai.grazie.model.cloud.sse.continuous.Data

import kotlinx.coroutines.flow.FlowCollector

/**
 * A collector for continuous server-sent events (SSE): passes data events on and
 * turns exception events into thrown [ContinuousSSEException]s.
 *
 * @property collector The downstream flow collector.
 * @property receiver The companion object the events are handled on.
 */
class SuspendableClientExtensionsReceiveContinuousSSEInlinedMapClosure3x2<T>(
    private val collector: FlowCollector<Data>,
    private val receiver: ContinuousSSEEvent.Companion
) : FlowCollector<ContinuousSSEEvent> {

    /**
     * Events that match none of the three branches are neither forwarded nor thrown. Forwarding
     * suspends until collector has finished with the item.
     */
    override suspend fun emit(value: ContinuousSSEEvent) {
        when (value) {
            is Data -> collector.emit(value)
            is ContinuousSSEExceptionEvent -> {
                // Each variant keeps its payload in a different field: message for Timeout, reason
                // for Cancellation and errorMessage for Error.
                val exception = when (value) {
                    is ContinuousSSEExceptionEvent.Timeout -> ContinuousSSEException.Timeout(value.message)
                    is ContinuousSSEExceptionEvent.Cancellation -> ContinuousSSEException.Cancellation(value.reason)
                    is ContinuousSSEExceptionEvent.Error -> ContinuousSSEException.Error(value.errorMessage)
                }
                throw exception
            }

            is ContinuousSSEExceptionEventV2 -> {
                // The V2 family adds PrematureEnd, which is carried over with its reason.
                val exception = when (value) {
                    is ContinuousSSEExceptionEventV2.Timeout -> ContinuousSSEException.Timeout(value.message)
                    is ContinuousSSEExceptionEventV2.Cancellation -> ContinuousSSEException.Cancellation(value.reason)
                    is ContinuousSSEExceptionEventV2.Error -> ContinuousSSEException.Error(value.errorMessage)
                    is ContinuousSSEExceptionEventV2.PrematureEnd -> ContinuousSSEException.PrematureEnd(value.reason)
                }
                throw exception
            }
        }
    }
}
