/*
 * Wraps another event field and reuses its name and description, while typing the wrapper as T.
 */
package com.jetbrains.ml.api.logs

class NullableEventField<T>(baseEventField: EventField<in T>) : EventField<T>() {
  val baseEventField: EventField<T> = baseEventField as EventField<T>

  override val name: String
    get() = baseEventField.name

  override val lazyDescription: (() -> String)?
    get() = baseEventField.lazyDescription
}
