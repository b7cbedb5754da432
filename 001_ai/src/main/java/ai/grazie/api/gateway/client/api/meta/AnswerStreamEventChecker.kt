/*
 * Turns a stream of continuous SSE events into a stream of QA answer responses. Data events are
 * cast and forwarded to the wrapped collector. Timeout, cancellation, premature-end and error
 * events from either exception-event family are rethrown as the matching ContinuousSSEException,
 * which ends collection at that event.
 */
package ai.grazie.api.gateway.client.api.meta

import ai.grazie.api.gateway.api.meta.QaAPI
import ai.grazie.model.cloud.sse.continuous.ContinuousSSEEvent
import ai.grazie.model.cloud.sse.continuous.ContinuousSSEException
import ai.grazie.model.cloud.sse.continuous.ContinuousSSEExceptionEvent
import ai.grazie.model.cloud.sse.continuous.ContinuousSSEExceptionEventV2
import ai.grazie.model.cloud.sse.continuous.Data
import kotlinx.coroutines.flow.FlowCollector

// Passes data events on and turns exception events into thrown exceptions.
class AnswerStreamEventChecker<T>(
    private val collector: FlowCollector<QaAPI.Answer.V2.Response>,
    private val companion: ContinuousSSEEvent.Companion,
) : FlowCollector<ContinuousSSEEvent> {
    override suspend fun emit(value: ContinuousSSEEvent) {
        val event = value
        // The outer when is a statement with no else, so an event of none of the three types is
        // dropped silently. The inner whens are expressions whose value is thrown, and only the V2
        // family can produce PrematureEnd.
        when (event) {
            is Data -> collector.emit(event as QaAPI.Answer.V2.Response)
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
