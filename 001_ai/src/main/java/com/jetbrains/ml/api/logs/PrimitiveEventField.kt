/*
 * Sealed base for primitive event fields that adds a rule id. Equality uses the runtime class,
 * name, description function and rule id.
 */
package com.jetbrains.ml.api.logs

sealed class PrimitiveEventField<T>: EventField<T>() {
  abstract val ruleId: String?

  override fun toString(): String {
    return "EventField($name, description='${lazyDescription?.invoke()}', ruleId='$ruleId')"
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (javaClass != other?.javaClass) return false

    other as PrimitiveEventField<*>

    if (name != other.name) return false
    // Compares the description functions themselves, not the text they return as FusMetadata does.
    if (lazyDescription != other.lazyDescription) return false
    if (ruleId != other.ruleId) return false

    return true
  }

  override fun hashCode(): Int {
    var result = name.hashCode()
    result = 31 * result + (lazyDescription?.hashCode() ?: 0)
    result = 31 * result + (ruleId?.hashCode() ?: 0)
    return result
  }
}
