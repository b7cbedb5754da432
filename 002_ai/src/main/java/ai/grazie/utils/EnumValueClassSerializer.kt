/*
 * Serializes a string-backed value type as an enum. StringValueClassSerializer converts through
 * factory and getter, and the descriptor lists each entry of values as an enum element.
 */
package ai.grazie.utils

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.SerialKind
import kotlinx.serialization.descriptors.StructureKind
import kotlinx.serialization.descriptors.buildSerialDescriptor

abstract class EnumValueClassSerializer<T>(
  name: String,
  val values: Array<T>,
  factory: (String) -> T,
  getter: (T) -> String
): StringValueClassSerializer<T>(name, factory, getter) {
  @OptIn(ExperimentalSerializationApi::class, InternalSerializationApi::class)
  override val descriptor: SerialDescriptor = buildSerialDescriptor(name, SerialKind.ENUM) {
    for (value in values)
      // Each element is named by the getter's string and gets an object descriptor named
      // serialName, a dot, then that string; for example, name "Color" and value string "red" give
      // "Color.red".
      element(getter(value), buildSerialDescriptor(
        "$serialName.${getter(value)}",
        StructureKind.OBJECT
      ))
  }
}
