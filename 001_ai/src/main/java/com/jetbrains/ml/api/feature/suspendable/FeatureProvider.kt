package com.jetbrains.ml.api.feature.suspendable

import com.jetbrains.ml.api.feature.Feature
import com.jetbrains.ml.api.feature.FeatureComputationPolicy
import com.jetbrains.ml.api.feature.FeatureDeclaration
import com.jetbrains.ml.api.feature.FeatureDeclarator
import com.jetbrains.ml.api.feature.FeatureSet
import com.jetbrains.ml.api.feature.selectFeatureList

/** A feature provider whose computation suspends. */
abstract class FeatureProvider<T> {
    open val featureComputationPolicy: FeatureComputationPolicy = FeatureComputationPolicy(tolerateRedundantFeatures = false, putNullImplicitly = false)

    abstract fun getFeatureDeclarations(): List<FeatureDeclaration<*>>

    protected abstract suspend fun computeFeatures(instance: T, filter: FeatureSet): List<Feature>

    private val declarator by lazy {
        object : FeatureDeclarator {
            override val featureDeclarations = getFeatureDeclarations()
            override val featureComputationPolicy get() = this@FeatureProvider.featureComputationPolicy
            override fun toString() = this@FeatureProvider.toString()
        }
    }

    /** The features of [instance] that [requiredOutput] asks for, checked against the declarations. */
    suspend fun provideFeatures(instance: T, requiredOutput: FeatureSet): Collection<Feature> =
        declarator.selectFeatureList(computeFeatures(instance, requiredOutput), requiredOutput)
}
