package ai.grazie.model.cloud.sse.continuous

import ai.grazie.model.cloud.sse.continuous.events.type.ContinuousSSEEventType
import ai.grazie.utils.json.JSON
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

/**
 * One event of a continuous server-sent event stream: data, or an event that ends the stream
 * ([ContinuousSSEExceptionEvent], or [ContinuousSSEExceptionEventV2] in the second protocol version).
 */
sealed interface ContinuousSSEEvent {
    val type: ContinuousSSEEventType

    companion object {
        /** The JSON field whose value names an exception event; any other frame is data. */
        const val EVENT_TYPE_FIELD = "event_type"
    }
}

/** A data event; the stream's payload classes implement it. */
interface Data : ContinuousSSEEvent {
    override val type: ContinuousSSEEventType get() = ContinuousSSEEventType.Data
}

/**
 * Returns the frame as an object together with its event_type. Either is null when absent, and a
 * JSON null field also gives null. An event_type holding an object or array makes jsonPrimitive
 * throw.
 */
private fun eventTypeOf(json: JSON, line: String): Pair<JsonObject?, String?> {
    // A frame that parses to something other than an object, such as an array or a number, yields
    // null here and is then decoded as data.
    val element = json.parseJsonElement(line) as? JsonObject
    return element to element?.get(ContinuousSSEEvent.EVENT_TYPE_FIELD)?.jsonPrimitive?.contentOrNull
}

/**
 * T must implement ContinuousSSEEvent, such as Data; otherwise this cast throws
 * ClassCastException.
 */
@Suppress("UNCHECKED_CAST")
private fun <T> decodeData(json: JSON, line: String, dataSerializer: KSerializer<T>): ContinuousSSEEvent =
    json.json.decodeFromString(dataSerializer, line) as ContinuousSSEEvent

/**
 * Parses one frame of the first protocol version: an exception event where its kind field names one,
 * else data decoded with [dataSerializer].
 */
fun <T> ContinuousSSEEvent.Companion.parse(event: String, dataSerializer: KSerializer<T>, json: JSON): ContinuousSSEEvent {
    // element!! below cannot fail, because a non-null kind means the frame parsed as an object. On
    // the data path the frame text is decoded a second time.
    val (element, kind) = eventTypeOf(json, event)
    // The first version does not know "premature_end", so such a frame goes to the data decoder.
    return when (kind) {
        "timeout" -> json.json.decodeFromJsonElement(ContinuousSSEExceptionEvent.Timeout.serializer(), element!!)
        "cancel" -> json.json.decodeFromJsonElement(ContinuousSSEExceptionEvent.Cancellation.serializer(), element!!)
        "error" -> json.json.decodeFromJsonElement(ContinuousSSEExceptionEvent.Error.serializer(), element!!)
        else -> decodeData(json, event, dataSerializer)
    }
}

/** Parses one frame of the second protocol version, which adds the premature end. */
fun <T> ContinuousSSEEvent.Companion.parseV2(event: String, dataSerializer: KSerializer<T>, json: JSON): ContinuousSSEEvent {
    val (element, kind) = eventTypeOf(json, event)
    return when (kind) {
        "timeout" -> json.json.decodeFromJsonElement(ContinuousSSEExceptionEventV2.Timeout.serializer(), element!!)
        "cancel" -> json.json.decodeFromJsonElement(ContinuousSSEExceptionEventV2.Cancellation.serializer(), element!!)
        "premature_end" -> json.json.decodeFromJsonElement(ContinuousSSEExceptionEventV2.PrematureEnd.serializer(), element!!)
        "error" -> json.json.decodeFromJsonElement(ContinuousSSEExceptionEventV2.Error.serializer(), element!!)
        else -> decodeData(json, event, dataSerializer)
    }
}
