/*
 * Holds two boolean flags that control feature computation. Equality is by value: two policies are
 * equal exactly when both flags match.
 */
package com.jetbrains.ml.api.feature

public class FeatureComputationPolicy(
    public val tolerateRedundantFeatures: Boolean,
    public val putNullImplicitly: Boolean,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FeatureComputationPolicy) return false
        if (tolerateRedundantFeatures != other.tolerateRedundantFeatures) return false
        if (putNullImplicitly != other.putNullImplicitly) return false
        return true
    }

    /**
     * Combines the flags as 31 * hash(tolerateRedundantFeatures) + hash(putNullImplicitly), so
     * equal policies hash alike.
     */
    override fun hashCode(): Int {
        var result = tolerateRedundantFeatures.hashCode()
        result = 31 * result + putNullImplicitly.hashCode()
        return result
    }

    override fun toString(): String =
        "FeatureComputationPolicy(tolerateRedundantFeatures=$tolerateRedundantFeatures, putNullImplicitly=$putNullImplicitly)"
}
