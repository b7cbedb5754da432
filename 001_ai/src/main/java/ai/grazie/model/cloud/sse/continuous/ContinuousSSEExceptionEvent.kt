package ai.grazie.model.cloud.sse.continuous

import ai.grazie.model.cloud.sse.continuous.events.type.ContinuousSSEEventType
import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/**
 * Exception event sealed class representing various conditions during SSE processing.
 */
@Serializable
sealed class ContinuousSSEExceptionEvent : RuntimeException(), ContinuousSSEEvent {
    /**
     * Each subclass must supply a non-null message, overriding the nullable one from Throwable, so
     * every event carries readable text whether thrown or serialized.
     */
    abstract override val message: String

    /**
     * Indicates an error occurred during SSE processing.
     *
     * @property cause The throwable that caused the error, if available
     */
    @Serializable
    class Error(
        @SerialName("error_message") val errorMessage: String,
        @Transient override val cause: Throwable? = null
    ) : ContinuousSSEExceptionEvent() {
        /**
         * Creates an Error exception event from a throwable.
         *
         * @param error The throwable that caused the error
         */
        constructor(error: Throwable) : this(error.message ?: error.toString())

        /**
         * Without EncodeDefault the serializer would drop this constant-valued field, and the
         * encoded event would lose its event_type discriminator.
         */
        @OptIn(ExperimentalSerializationApi::class)
        @EncodeDefault
        @SerialName("event_type")
        override val type = ContinuousSSEEventType.Error
        /**
         * Built from errorMessage rather than cause, because cause is transient and is null after
         * deserialization.
         */
        override val message: String = "Error while polling sse: $errorMessage"

        public companion object
    }

    /**
     * Indicates the request was cancelled.
     *
     * @property reason The reason for cancellation
     */
    @Serializable
    class Cancellation(val reason: String) : ContinuousSSEExceptionEvent() {
        @OptIn(ExperimentalSerializationApi::class)
        @EncodeDefault
        @SerialName("event_type")
        override val type = ContinuousSSEEventType.Cancel
        /**
         * For reason "user", message reads "Request was cancelled: user".
         */
        override val message: String = "Request was cancelled: $reason"
        public companion object
    }

    /**
     * Indicates the polling operation timed out.
     */
    @Serializable
    class Timeout(override val message: String) : ContinuousSSEExceptionEvent() {
        /**
         * Timeout serializes its message directly as the constructor property, so no derived
         * message is needed.
         */
        @OptIn(ExperimentalSerializationApi::class)
        @EncodeDefault
        @SerialName("event_type")
        override val type = ContinuousSSEEventType.Timeout

        public companion object
    }
}
