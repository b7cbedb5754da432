/*
 * Checks the client-side JSON models. Continuous SSE frames are read either as the caller's data
 * type or as the exception event named by their event_type, with separate parse and parseV2
 * readers. DataHolder is checked as a JSON object that round-trips, gives typed values and
 * converts to Attributes. Attributes are checked as built from descriptors, merged with a plus and
 * serialized.
 */
package ai.grazie.utils

import ai.grazie.model.cloud.sse.continuous.ContinuousSSEEvent
import ai.grazie.model.cloud.sse.continuous.ContinuousSSEExceptionEvent
import ai.grazie.model.cloud.sse.continuous.ContinuousSSEExceptionEventV2
import ai.grazie.model.cloud.sse.continuous.Data
import ai.grazie.model.cloud.sse.continuous.parse
import ai.grazie.model.cloud.sse.continuous.parseV2
import ai.grazie.utils.attributes.AttributeDescriptor
import ai.grazie.utils.attributes.Attributes
import ai.grazie.utils.data.DataHolder
import ai.grazie.utils.data.asDataHolder
import ai.grazie.utils.data.getValue
import ai.grazie.utils.data.toAttributes
import ai.grazie.utils.json.JSON
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertIs
import kotlin.test.assertNull

class ClientBaseTest {
    /**
     * A minimal payload type, which must implement Data so the SSE parsers can return it as a
     * frame's content.
     */
    @Serializable
    data class Chunk(val content: String) : Data

    @Test
    fun `sse frames parse into data or the exception event their kind names`() {
        val json = JSON.Default
        // A frame without event_type is decoded with the given serializer as data.
        assertEquals(Chunk("hi"), ContinuousSSEEvent.parseV2("""{"content":"hi"}""", Chunk.serializer(), json))
        // In parseV2 the kinds timeout, cancel and premature_end each map to their own exception
        // event, with a message or reason field.
        assertIs<ContinuousSSEExceptionEventV2.Timeout>(ContinuousSSEEvent.parseV2("""{"event_type":"timeout","message":"slow"}""", Chunk.serializer(), json))
        assertIs<ContinuousSSEExceptionEventV2.Cancellation>(ContinuousSSEEvent.parseV2("""{"event_type":"cancel","reason":"user"}""", Chunk.serializer(), json))
        assertIs<ContinuousSSEExceptionEventV2.PrematureEnd>(ContinuousSSEEvent.parseV2("""{"event_type":"premature_end","reason":"eof"}""", Chunk.serializer(), json))
        // The older parse reads the error kind and keeps its error_message.
        val error = ContinuousSSEEvent.parse("""{"event_type":"error","error_message":"boom"}""", Chunk.serializer(), json)
        assertEquals("boom", assertIs<ContinuousSSEExceptionEvent.Error>(error).errorMessage)
        // an unknown kind is read as data, which this payload is not
        assertFailsWith<Exception> { ContinuousSSEEvent.parse("""{"event_type":"other"}""", Chunk.serializer(), json) }
    }

    @Test
    fun `data holders round trip through json and turn into typed attributes`() {
        // The holder mixes a numeric-looking string, an integer, a fraction and a boolean, to show
        // how each value is typed later.
        val holder = buildJsonObject { put("text", "42"); put("count", 3); put("ratio", 0.5); put("on", true) }.asDataHolder()
        val decoded = JSON.Default.parse(DataHolder.serializer(), JSON.Default.string(DataHolder.serializer(), holder))
        assertEquals(holder, decoded)
        assertEquals(3, decoded.getValue<Int>("count"))
        // With failIfNotFound set to false a missing key gives null; by default it throws
        // IllegalArgumentException.
        assertNull(decoded.getValue<Int>("missing", failIfNotFound = false))
        assertFailsWith<IllegalArgumentException> { decoded.getValue<Int>("missing") }
        // Conversion types values by their JSON form: the quoted "42" stays Text, 3 becomes Long
        // and 0.5 becomes Double.
        val attributes = decoded.toAttributes()
        assertEquals(Attributes.Value.Text("42"), attributes[Attributes.Key.Text("text")])
        assertEquals(Attributes.Value.Long(3), attributes[Attributes.Key.Long("count")])
        assertEquals(Attributes.Value.Double(0.5), attributes[Attributes.Key.Double("ratio")])
    }

    @Test
    fun `attributes build from descriptors, skip nulls and let the right side win`() {
        val lang = AttributeDescriptor.OptText("lang")
        // A null value given through an optional descriptor adds no entry, so only "text" and "t"
        // remain, in the order they were added.
        val built = Attributes.build { text("text", "a"); add(lang, null); double_("t", 0.1) }
        assertEquals(listOf("text", "t"), built.keys.map { it.fqdn })
        // On a shared key the right-hand operand's value replaces the left one.
        val merged = built + Attributes.build { text("text", "b") }
        assertEquals("b", merged.getText(Attributes.Key.Text("text"))?.value)
        assertEquals(merged, JSON.Default.parse(Attributes.serializer(), JSON.Default.string(Attributes.serializer(), merged)))
    }
}
