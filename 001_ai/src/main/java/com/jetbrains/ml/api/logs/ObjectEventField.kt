/*
 * Event field whose value is ObjectEventData, with the nested fields given by its
 * ObjectDescription.
 */
package com.jetbrains.ml.api.logs

class ObjectEventField(
  override val name: String,
  val objectDescription: ObjectDescription,
  override val lazyDescription: (() -> String)?
) : EventField<ObjectEventData>()
