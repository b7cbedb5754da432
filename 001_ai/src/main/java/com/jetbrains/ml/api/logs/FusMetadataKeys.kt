/*
 * Typed keys for the additional map of FusMetadata, which stores each value under its key's name
 * string.
 */
package com.jetbrains.ml.api.logs

object FusMetadataKeys {
  val IS_ENUM = FusMetadataKey<Class<out Enum<*>>>("isEnum")

  val IS_CLASS = FusMetadataKey<Unit>("isClass")

  val ENUM_VALUE = FusMetadataKey<Enum<*>>("enumValue")

  val CLASS_VALUE = FusMetadataKey<Class<*>>("classValue")
}
