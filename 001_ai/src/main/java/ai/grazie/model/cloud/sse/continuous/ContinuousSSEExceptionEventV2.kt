/*
 * Defines the events that end a stream in the second protocol version, and the exceptions a
 * consumer throws for them. Each event class writes its type under event_type, the field parseV2
 * reads to choose the class. The exception with the same name builds the same message text from
 * the same field.
 */
package ai.grazie.model.cloud.sse.continuous

import ai.grazie.model.cloud.sse.continuous.events.type.ContinuousSSEEventType
import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The events that end a stream in the second protocol version; as [ContinuousSSEExceptionEvent]
 * with a premature end added.
 */
@OptIn(ExperimentalSerializationApi::class)
@Serializable
sealed class ContinuousSSEExceptionEventV2 : ContinuousSSEEvent {
    abstract val message: String

    @Serializable
    class Error(@SerialName("error_message") val errorMessage: String) : ContinuousSSEExceptionEventV2() {
        /**
         * EncodeDefault writes the fixed type even though it equals its default, so an encoded
         * event carries the event_type field that parse and parseV2 key on. error_message is the
         * wire name of the text.
         */
        @EncodeDefault @SerialName("event_type") override val type = ContinuousSSEEventType.Error
        override val message: String get() = "Error while polling sse: $errorMessage"
    }

    @Serializable
    class Cancellation(val reason: String) : ContinuousSSEExceptionEventV2() {
        @EncodeDefault @SerialName("event_type") override val type = ContinuousSSEEventType.Cancel
        override val message: String get() = "Request was cancelled: $reason"
    }

    /**
     * Timeout takes its message straight from the frame, while the other events put a prefix
     * before their field.
     */
    @Serializable
    class Timeout(override val message: String) : ContinuousSSEExceptionEventV2() {
        @EncodeDefault @SerialName("event_type") override val type = ContinuousSSEEventType.Timeout
    }

    /** The server ended the stream before its last frame. */
    @Serializable
    class PrematureEnd(val reason: String) : ContinuousSSEExceptionEventV2() {
        @EncodeDefault @SerialName("event_type") override val type = ContinuousSSEEventType.PrematureEnd
        override val message: String get() = "Stream ended prematurely: $reason"
    }
}

/**
 * Thrown by a stream's consumer when an exception event arrives.
 */
sealed class ContinuousSSEException(message: String) : RuntimeException(message) {
    class Timeout(message: String) : ContinuousSSEException(message)
    class Cancellation(val reason: String) : ContinuousSSEException("Request was cancelled: $reason")
    class PrematureEnd(val reason: String) : ContinuousSSEException("Stream ended prematurely: $reason")
    class Error(val errorMessage: String) : ContinuousSSEException("Error while polling sse: $errorMessage")
}
