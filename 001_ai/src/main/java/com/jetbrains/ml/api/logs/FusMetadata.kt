/*
 * Immutable metadata holding an optional rule id, a lazily built description and extra values
 * keyed by name. withAdditional returns a copy with one more entry, and equality and hashing call
 * the description function so that its text is compared.
 */
package com.jetbrains.ml.api.logs

class FusMetadata(
  val ruleId: String? = null,
  val lazyDescription: (() -> String)? = null,
  val additional: Map<String, Any> = mapOf(),
) {

  fun <T: Any> withAdditional(key: FusMetadataKey<T>, value: T): FusMetadata {
    // A later value under the same key name replaces the earlier one in the copied map.
    return FusMetadata(ruleId, lazyDescription, additional + (key.name to value))
  }

  fun <T: Any> getAdditional(key: FusMetadataKey<T>): T? {
    return additional[key.name] as? T
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (javaClass != other?.javaClass) return false

    other as FusMetadata

    if (ruleId != other.ruleId) return false
    if (lazyDescription?.invoke() != other.lazyDescription?.invoke()) return false
    if (additional != other.additional) return false

    return true
  }

  override fun hashCode(): Int {
    var result = ruleId?.hashCode() ?: 0
    result = 31 * result + (lazyDescription?.invoke()?.hashCode() ?: 0)
    result = 31 * result + additional.hashCode()
    return result
  }
}
