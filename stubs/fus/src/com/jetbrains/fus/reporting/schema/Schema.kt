// Stand-in for the usage-statistics reporting library (com.jetbrains.fus.reporting), which can't be had:
// the event schema the project declares its events with, with only the members its code calls.
package com.jetbrains.fus.reporting.schema

import com.jetbrains.fus.reporting.model.lion4.FusRecorder
import com.jetbrains.fus.reporting.model.lion4.LogEvent
import com.jetbrains.fus.reporting.model.lion4.LogEventAction
import com.jetbrains.fus.reporting.model.lion4.LogEventGroup
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * A field of an event: its [name], and the rule its values must follow: one of [allowedValues], a
 * match of [regexp] (inline) or of the rule [regexpReference] names; [anonymized] values are hashed
 * before they are sent.
 */
open class EventField<out T>(
    val name: String,
    val description: String?,
    val regexp: String? = null,
    val regexpReference: String? = null,
    val allowedValues: List<String>? = null,
    val anonymized: Boolean = false,
)

/** An enum field: values are written by [transform]. */
class EnumEventField<T : Enum<*>>(
    name: String,
    description: String?,
    enumClass: Class<T>,
    val transform: (T) -> String,
) : EventField<T>(name, description, allowedValues = enumClass.enumConstants.map { transform(it) })

/** A field and its value. */
class EventPair<out T>(val field: EventField<T?>, val data: T?)

object EventFields {
    fun AnonymizedId(name: String, description: String?): EventField<String> = EventField(name, description, anonymized = true)
    fun StringValidatedByInlineRegexp(name: String, regexp: String, description: String? = null): EventField<String> =
        EventField(name, description, regexp = regexp)
    fun StringValidatedByRegexp(name: String, regexpReference: String, description: String?): EventField<String> =
        EventField(name, description, regexpReference = regexpReference)
    fun String(name: String, allowedValues: List<String>, description: String?): EventField<String> =
        EventField(name, description, allowedValues = allowedValues)
    fun Long(name: String, description: String?): EventField<Long> = EventField(name, description, regexp = "-?\\d+")
    fun Int(name: String, description: String?): EventField<Int> = EventField(name, description, regexp = "-?\\d+")
}

object StringEventField {
    fun ValidatedByRegexp(name: String, description: String?, regexpReference: String): EventField<String> =
        EventField(name, description, regexpReference = regexpReference)
    fun ValidatedByInlineRegexp(name: String, description: String?, regexp: String): EventField<String> =
        EventField(name, description, regexp = regexp)
}

/** The fields of an event, declared as properties `var x by field(...)`. */
abstract class FieldListDescription {
    internal val values = LinkedHashMap<String, Any?>()
    internal val fields = mutableListOf<EventField<*>>()

    protected fun <T> field(field: EventField<T>): ReadWriteProperty<Any?, T?> {
        fields += field
        return object : ReadWriteProperty<Any?, T?> {
            @Suppress("UNCHECKED_CAST")
            override fun getValue(thisRef: Any?, property: KProperty<*>): T? = values[field.name] as T?
            override fun setValue(thisRef: Any?, property: KProperty<*>, value: T?) {
                values[field.name] = (value as? Enum<*>)?.let { enum -> (field as? EnumEventField<Enum<*>>)?.transform?.invoke(enum) } ?: value
            }
        }
    }
}

/** An event of a group. */
open class BaseEventId(val eventId: String, val group: EventLogGroup, val description: String?)

/** An event whose data are the fields of [T]. */
class VarargEventId<T : FieldListDescription>(eventId: String, group: EventLogGroup, description: String?, private val create: () -> T) :
    BaseEventId(eventId, group, description) {
    /** The event's data, filled in by [fill]. */
    fun buildEventData(fill: T.() -> Unit): Map<String, Any?> = create().apply(fill).values.toMap()

    /** The fields the event declares. */
    val fields: List<EventField<*>> get() = create().fields
}

/** A group of events: its [id], [version] and [type]. */
class EventLogGroup(name: String, val version: Int, val type: Type) {
    val id: String = name
    val events = mutableListOf<BaseEventId>()

    enum class Type { COUNTER, STATE }

    fun <T : FieldListDescription> registerEvent(eventId: String, create: () -> T, description: String?): VarargEventId<T> =
        VarargEventId(eventId, this, description, create).also { events += it }
}

/** The recorder events are logged by, with the client data and ids sent with every event. */
class RecorderDefinition(val recorder: FusRecorder) {
    private val clientData = LinkedHashMap<EventField<*>, (() -> String)?>()

    fun registerClientData(field: EventField<String>, required: Boolean, value: (() -> String)? = null): EventField<String> =
        field.also { clientData[it] = value }

    fun <T> registerId(field: EventField<T>, required: Boolean): EventField<T> = field.also { clientData[it] = null }

    /** An event of [group] and [action], with the registered client data and [dynamicData] in its system part. */
    fun logEvent(
        product: String, internal: Boolean, time: Long, build: String, session: String,
        group: LogEventGroup, action: LogEventAction, dynamicData: List<EventPair<*>>,
    ): LogEvent {
        val system = LinkedHashMap<String, Any?>()
        clientData.forEach { (field, value) -> value?.let { system[field.name] = it() } }
        dynamicData.forEach { system[it.field.name] = it.data }
        return LogEvent(recorder, product, internal, time, build, session, group, action, system)
    }
}
