package com.jetbrains.ml.api.logs

/** A field of a logged event: its name, its description, and the value type [T]. */
abstract class EventField<T> {
    abstract val name: String
    abstract val lazyDescription: (() -> String)?

    infix fun with(data: T): EventPair<T> = EventPair(this, data)
}

/** A field with its value. */
data class EventPair<T>(val field: EventField<T>, val data: T)

/** The values of an object field's fields. */
class ObjectEventData(val values: List<EventPair<*>>)

/** A key of additional feature metadata, by [name]. */
class FusMetadataKey<T : Any>(val name: String)

class BooleanEventField(override val name: String, override val ruleId: String?, override val lazyDescription: (() -> String)?) : PrimitiveEventField<Boolean>()
class IntEventField(override val name: String, override val ruleId: String?, override val lazyDescription: (() -> String)?) : PrimitiveEventField<Int>()
class LongEventField(override val name: String, override val ruleId: String?, override val lazyDescription: (() -> String)?) : PrimitiveEventField<Long>()
class FloatEventField(override val name: String, override val ruleId: String?, override val lazyDescription: (() -> String)?) : PrimitiveEventField<Float>()
class DoubleEventField(override val name: String, override val ruleId: String?, override val lazyDescription: (() -> String)?) : PrimitiveEventField<Double>()
class StringEventField(override val name: String, override val ruleId: String?, override val lazyDescription: (() -> String)?) : PrimitiveEventField<String>()
class ClassEventField(override val name: String, override val ruleId: String?, override val lazyDescription: (() -> String)?) : PrimitiveEventField<Class<*>>()
class IntListEventField(override val name: String, override val ruleId: String?, override val lazyDescription: (() -> String)?) : PrimitiveEventField<IntArray>()
class LongListEventField(override val name: String, override val ruleId: String?, override val lazyDescription: (() -> String)?) : PrimitiveEventField<LongArray>()
class FloatListEventField(override val name: String, override val ruleId: String?, override val lazyDescription: (() -> String)?) : PrimitiveEventField<FloatArray>()
class DoubleListEventField(override val name: String, override val ruleId: String?, override val lazyDescription: (() -> String)?) : PrimitiveEventField<DoubleArray>()

/** A field holding a constant of the enum [enumClass]. */
class EnumEventField(
    override val name: String,
    override val ruleId: String?,
    override val lazyDescription: (() -> String)?,
    val enumClass: Class<out Enum<*>>,
) : PrimitiveEventField<Enum<*>>()
