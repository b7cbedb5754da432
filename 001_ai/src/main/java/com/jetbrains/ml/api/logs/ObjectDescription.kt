package com.jetbrains.ml.api.logs

open class ObjectDescription(fields: List<EventField<*>> = emptyList()) {
  private val eventFields: MutableList<EventField<*>> = mutableListOf()

  init {
    // Goes through field() so that constructor fields and later additions are stored the same way.
    fields.forEach { field(it) }
  }

  fun <T> field(eventField: EventField<in T>) {
    // TODO: potential conflicts when explicitly defining two event fields with the same name
    // maybe do not allow defining fields directly, but rather implicitly calling field(...) in descriptions creation
    eventFields.add(eventField)
  }

  val fields: List<EventField<*>>
    get() = eventFields.toList()

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is ObjectDescription) return false

    // Order matters: the same fields in a different order are not equal.
    if (eventFields != other.eventFields) return false

    return true
  }

  override fun hashCode(): Int {
    return eventFields.hashCode()
  }
}
