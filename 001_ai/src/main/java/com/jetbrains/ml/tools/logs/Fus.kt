/*
 * Converts ML feature descriptions and concrete feature values into FUS event-logging types.
 * toEventField maps a signature's type to a matching event field, and toEventPair builds the same
 * kind of field from a feature and binds its value to it. Both take the rule id and lazy
 * description from the optional FUS metadata, and for strings they use extra metadata entries to
 * choose between class, enum and plain string fields. Null types raise an error for signatures and
 * give null for values, and union signatures are reduced to their non-nullable form before
 * mapping.
 */
package com.jetbrains.ml.tools.logs

import com.jetbrains.ml.api.feature.Feature
import com.jetbrains.ml.api.feature.FeatureSignature
import com.jetbrains.ml.api.feature.PrimitiveType
import com.jetbrains.ml.api.feature.UnionType
import com.jetbrains.ml.api.logs.BooleanEventField
import com.jetbrains.ml.api.logs.ClassEventField
import com.jetbrains.ml.api.logs.DoubleEventField
import com.jetbrains.ml.api.logs.DoubleListEventField
import com.jetbrains.ml.api.logs.EnumEventField
import com.jetbrains.ml.api.logs.EventField
import com.jetbrains.ml.api.logs.EventPair
import com.jetbrains.ml.api.logs.FloatEventField
import com.jetbrains.ml.api.logs.FloatListEventField
import com.jetbrains.ml.api.logs.FusMetadataKeys
import com.jetbrains.ml.api.logs.IntEventField
import com.jetbrains.ml.api.logs.IntListEventField
import com.jetbrains.ml.api.logs.LongEventField
import com.jetbrains.ml.api.logs.LongListEventField
import com.jetbrains.ml.api.logs.StringEventField

/** Helper conversion functions to be able to write features to FUS */

fun FeatureSignature.toEventField(): EventField<*> = when (val type = this.type) {
  is PrimitiveType.Boolean -> BooleanEventField(name, fusMetadata?.ruleId, fusMetadata?.lazyDescription)
  is PrimitiveType.Double -> DoubleEventField(name, fusMetadata?.ruleId, fusMetadata?.lazyDescription)
  is PrimitiveType.Float -> FloatEventField(name, fusMetadata?.ruleId, fusMetadata?.lazyDescription)
  is PrimitiveType.Int32 -> IntEventField(name, fusMetadata?.ruleId, fusMetadata?.lazyDescription)
  is PrimitiveType.Int64 -> LongEventField(name, fusMetadata?.ruleId, fusMetadata?.lazyDescription)
  is PrimitiveType.Null -> error("Can't convert 'Null' to a FUS event field")
  is PrimitiveType.String -> {
    // A non-null IS_ENUM entry selects the enum field, and its value is passed to EnumEventField
    // as the fourth argument.
    val isEnum = fusMetadata?.getAdditional(FusMetadataKeys.IS_ENUM)
    // IS_CLASS is tested first, so a signature that carries both the class and the enum entries
    // becomes a ClassEventField.
    if (fusMetadata?.getAdditional(FusMetadataKeys.IS_CLASS) != null) {
      ClassEventField(name, fusMetadata?.ruleId, fusMetadata?.lazyDescription)
    }
    else if (isEnum != null) {
      EnumEventField(name, fusMetadata?.ruleId, fusMetadata?.lazyDescription, isEnum)
    }
    else {
      // Without either entry, or with no metadata at all, the string maps to a free-form
      // StringEventField.
      StringEventField(name, fusMetadata?.ruleId, fusMetadata?.lazyDescription)
    }
  }
  is PrimitiveType.EmbeddingDouble -> DoubleListEventField(name, fusMetadata?.ruleId, fusMetadata?.lazyDescription)
  is PrimitiveType.EmbeddingFloat -> FloatListEventField(name, fusMetadata?.ruleId, fusMetadata?.lazyDescription)
  is PrimitiveType.EmbeddingInt32 -> IntListEventField(name, fusMetadata?.ruleId, fusMetadata?.lazyDescription)
  is PrimitiveType.EmbeddingInt64 -> LongListEventField(name, fusMetadata?.ruleId, fusMetadata?.lazyDescription)
  is UnionType -> {
    // When asNonNullable returns null, the union has no single form that can be logged, and
    // conversion fails with an error.
    val maybePrimitive = this.asNonNullable ?: error(
      "Can't convert union type feature $this into a FUS event field"
    )
    // Only a primitive result recurses into the branches above, and a result that is still a union
    // throws, so recursion goes at most one level deep.
    when (maybePrimitive.type) {
      is PrimitiveType<*> -> maybePrimitive.toEventField()
      is UnionType -> error("Complex union types can't be converted to FUS event field: $maybePrimitive")
    }
  }
}

/**
 * Returns null only for Feature.Null, while enum or class features with missing metadata values
 * throw instead.
 */
fun Feature.toEventPair(): EventPair<*>? {
  // The enum field's value type is only known at runtime, so the value is passed through an unchecked cast
  @Suppress("UNCHECKED_CAST")
  fun <T> createPair(field: EventField<in T>, value: Any): EventPair<T> = field.with(value as T) as EventPair<T>

  // Each branch builds a fresh field from the feature's name and metadata, mirroring toEventField,
  // and binds the typed value through with().
  return when (this) {
    is Feature.Float -> FloatEventField(name, fusMetadata?.ruleId, fusMetadata?.lazyDescription).with(this.floatValue)
    is Feature.Double -> DoubleEventField(name, fusMetadata?.ruleId, fusMetadata?.lazyDescription).with(this.doubleValue)
    is Feature.Int32 -> IntEventField(name, fusMetadata?.ruleId, fusMetadata?.lazyDescription).with(this.int32Value)
    is Feature.Int64 -> LongEventField(name, fusMetadata?.ruleId, fusMetadata?.lazyDescription).with(this.int64Value)
    is Feature.Boolean -> BooleanEventField(name, fusMetadata?.ruleId, fusMetadata?.lazyDescription).with(this.booleanValue)
    is Feature.String -> {
      // Here the enum check comes before the class check, so a string feature marked both ways is
      // logged as an enum.
      val isEnum = fusMetadata?.getAdditional(FusMetadataKeys.IS_ENUM)
      if (isEnum != null) {
        // The logged value comes from the ENUM_VALUE metadata entry, and stringValue is not used
        // for enum features.
        val enumValue = fusMetadata?.getAdditional(FusMetadataKeys.ENUM_VALUE)
                        ?: error("Feature $this is an Enum, but it does not have the enum value in the metadata")
        val field = EnumEventField(name, fusMetadata?.ruleId, fusMetadata?.lazyDescription, isEnum)
        // Because of type erasure the cast inside createPair is unchecked, so a value of the wrong
        // type is not detected at this point.
        createPair(field, enumValue)
      }
      else if (fusMetadata?.getAdditional(FusMetadataKeys.IS_CLASS) != null) {
        val field = ClassEventField(name, fusMetadata?.ruleId, fusMetadata?.lazyDescription)
        // As with enums, the logged object comes from the CLASS_VALUE metadata entry rather than
        // from the feature's string value.
        val obj = fusMetadata?.getAdditional(FusMetadataKeys.CLASS_VALUE)
                  ?: error("Feature $this is marked as class, but it does not contain the java class itself")
        field.with(obj)
      }
      else {
        // Plain string features log stringValue directly.
        StringEventField(name, fusMetadata?.ruleId, fusMetadata?.lazyDescription).with(this.stringValue)
      }
    }
    is Feature.DoubleEmbedding -> DoubleListEventField(name, fusMetadata?.ruleId, fusMetadata?.lazyDescription).with(this.doubleArray)
    is Feature.FloatEmbedding -> FloatListEventField(name, fusMetadata?.ruleId, fusMetadata?.lazyDescription).with(this.floatArray)
    is Feature.Int32Embedding -> IntListEventField(name, fusMetadata?.ruleId, fusMetadata?.lazyDescription).with(this.int32Array)
    is Feature.Int64Embedding -> LongListEventField(name, fusMetadata?.ruleId, fusMetadata?.lazyDescription).with(this.int64Array)
    is Feature.Null -> null
  }
}
