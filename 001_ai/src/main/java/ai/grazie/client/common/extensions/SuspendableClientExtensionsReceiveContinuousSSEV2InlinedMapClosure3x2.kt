/*
 * Wraps a FlowCollector<Data> as a collector of continuous SSE events. Data is let through. An
 * exception event of either family ends collection with a ContinuousSSEException, which reaches
 * the code that called collect on the upstream flow.
 */
package ai.grazie.client.common.extensions

import ai.grazie.model.cloud.sse.continuous.ContinuousSSEEvent
import ai.grazie.model.cloud.sse.continuous.ContinuousSSEException
import ai.grazie.model.cloud.sse.continuous.ContinuousSSEExceptionEvent
import ai.grazie.model.cloud.sse.continuous.ContinuousSSEExceptionEventV2
import ai.grazie.model.cloud.sse.continuous.Data

import kotlinx.coroutines.flow.FlowCollector

class SuspendableClientExtensionsReceiveContinuousSSEV2InlinedMapClosure3x2<T>(
    private val collector: FlowCollector<Data>,
    private val receiver: ContinuousSSEEvent.Companion
) : FlowCollector<ContinuousSSEEvent> {

    /**
     * Events of any other type fall through the when untouched.
     */
    override suspend fun emit(value: ContinuousSSEEvent) {
        when (value) {
            is Data -> collector.emit(value)
            is ContinuousSSEExceptionEvent -> {
                val exception = when (value) {
                    is ContinuousSSEExceptionEvent.Timeout -> ContinuousSSEException.Timeout(value.message)
                    is ContinuousSSEExceptionEvent.Cancellation -> ContinuousSSEException.Cancellation(value.reason)
                    is ContinuousSSEExceptionEvent.Error -> ContinuousSSEException.Error(value.errorMessage)
                }
                // The throw leaves emit before anything is sent to collector, so the failing event
                // produces no Data item.
                throw exception
            }

            is ContinuousSSEExceptionEventV2 -> {
                // For example, a V2 Cancellation event with reason r becomes
                // ContinuousSSEException.Cancellation(r) and is thrown, and collector never sees
                // it.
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
