package com.jetbrains.ml.api.feature

import com.jetbrains.ml.api.logs.FusMetadata

/**
 * Signature of [Feature], consisting of a [name] and [type]
 * Two [FeatureSignature]s are considered [equal], if both [name] and [type] are equal
 *
 * @param name the name of the feature. Must be unique within the scope,
 * i.e. all features with the same name mean same computations, and have same [type].
 * Feature names typically follow a namespace convention, e.g. "com.mycompany.LocalIntelligence1.the.actual.feature.name"
 *
 * @param type the type of the feature. All features with the same name must have same [type]
 *
 * @param fusMetadata the metadata of the feature, necessary for publishing features to FUS.
 * Raw categorical features must include the full list of their values in [fusMetadata].lazyDescription.
 */
open class FeatureSignature(val name: String, val type: FeatureValueType, val fusMetadata: FusMetadata? = null) {
    open val isNullable get() = type.isNullable

    infix fun isSupersetOf(other: FeatureSignature): Boolean {
        if(name != other.name)
            return false
        return type isSupersetOf other.type
    }

    /**
     * Null when the type has no non-nullable form; otherwise name and fusMetadata are kept.
     */
    val asNonNullable: FeatureSignature? get() = type.asNonNullable?.let { FeatureSignature(name, type = it, fusMetadata) }

    infix fun united(other: FeatureSignature): FeatureSignature {
        require(name == other.name) { "Features $this and $other can't be united, as they have different names" }
        // The result has no fusMetadata, even when both sides carry some.
        return FeatureSignature(name, type united other.type, null)
    }

    override fun toString() =
        name + "(" + type +
                fusMetadata?.lazyDescription?.let { ", desc='${it()}'"}.orEmpty() +
                fusMetadata?.ruleId?.let { ", rule='$it'" }.orEmpty() + ")"

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing javaClass means an instance of a subclass never equals a plain
        // FeatureSignature, even with the same name and type.
        if (javaClass != other?.javaClass) return false

        other as FeatureSignature

        // fusMetadata is left out of equals and hashCode, so signatures that differ only in
        // metadata are equal.
        if (name != other.name) return false
        if (type != other.type) return false

        return true
    }

    override fun hashCode(): Int {
        var result = name.hashCode()
        result = 31 * result + type.hashCode()
        return result
    }
}
