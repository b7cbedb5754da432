/*
 * Turns a stream of continuous server-sent events into task data for a downstream collector. Data
 * events are passed on unchanged. Timeout, cancellation, premature-end and error events, from
 * either exception event family, end the flow by throwing the matching ContinuousSSEException.
 */
package ai.grazie.api.gateway.client.api.task

import ai.grazie.api.gateway.api.task.TaskAPI
import ai.grazie.model.cloud.sse.continuous.ContinuousSSEEvent
import ai.grazie.model.cloud.sse.continuous.ContinuousSSEException
import ai.grazie.model.cloud.sse.continuous.ContinuousSSEExceptionEvent
import ai.grazie.model.cloud.sse.continuous.ContinuousSSEExceptionEventV2
import ai.grazie.model.cloud.sse.continuous.Data

import kotlinx.coroutines.flow.FlowCollector

/**
 * Every value is cast at runtime whatever T is, so a value that is not a ContinuousSSEEvent fails
 * with ClassCastException.
 */
class ExecuteSSEDataCollector<T>(
    private val downstream: FlowCollector<Any?>,
    private val companion: ContinuousSSEEvent.Companion,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // Throwing from emit reaches whoever collects the flow, so the first exception event stops
        // delivery. Data events received before it have already been sent downstream.
        when (val event = value as ContinuousSSEEvent) {
            is Data -> downstream.emit(event as TaskAPI.Stream.V4.TaskData)
            is ContinuousSSEExceptionEvent -> throw when (event) {
                is ContinuousSSEExceptionEvent.Timeout -> ContinuousSSEException.Timeout(event.message)
                is ContinuousSSEExceptionEvent.Cancellation -> ContinuousSSEException.Cancellation(event.reason)
                is ContinuousSSEExceptionEvent.Error -> ContinuousSSEException.Error(event.errorMessage)
            }
            is ContinuousSSEExceptionEventV2 -> throw when (event) {
                is ContinuousSSEExceptionEventV2.Timeout -> ContinuousSSEException.Timeout(event.message)
                is ContinuousSSEExceptionEventV2.Cancellation -> ContinuousSSEException.Cancellation(event.reason)
                is ContinuousSSEExceptionEventV2.PrematureEnd -> ContinuousSSEException.PrematureEnd(event.reason)
                is ContinuousSSEExceptionEventV2.Error -> ContinuousSSEException.Error(event.errorMessage)
            }
        }
    }
}
