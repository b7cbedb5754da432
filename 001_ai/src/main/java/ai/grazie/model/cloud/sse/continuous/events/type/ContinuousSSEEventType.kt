/*
 * Lists the event kinds a continuous server-sent event stream can carry, each serialized under its
 * lowercase name.
 */
package ai.grazie.model.cloud.sse.continuous.events.type

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class ContinuousSSEEventType {
    @SerialName("data")
    Data,

    @SerialName("timeout")
    Timeout,

    @SerialName("cancel")
    Cancel,

    /**
     * Its serialized name uses snake_case, unlike the single-word names of the other constants.
     */
    @SerialName("premature_end")
    PrematureEnd,

    @SerialName("error")
    Error
}
