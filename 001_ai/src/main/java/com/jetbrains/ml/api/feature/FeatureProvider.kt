package com.jetbrains.ml.api.feature

import kotlin.reflect.KClass
import kotlin.reflect.full.declaredMemberProperties
import kotlin.reflect.full.isSubclassOf
import kotlin.reflect.jvm.isAccessible

/** Computes the features it declares for an instance of [T]. */
abstract class FeatureProvider<T> : FeatureDeclarator {
    /**
     * The default neither tolerates redundant features nor puts nulls implicitly. Subclasses may
     * override it.
     */
    override val featureComputationPolicy: FeatureComputationPolicy = FeatureComputationPolicy(tolerateRedundantFeatures = false, putNullImplicitly = false)

    /** The features of [instance]; those [requiredOutput] does not ask for may be left out. */
    abstract fun computeFeatures(instance: T, requiredOutput: FeatureSet): List<Feature>

    /** The features of [instance] that [requiredOutput] asks for, checked against the declarations. */
    fun provideFeatures(instance: T, requiredOutput: FeatureSet): Collection<Feature> =
        selectFeatureList(computeFeatures(instance, requiredOutput), requiredOutput)

    /** The declarations held by the properties of [features] (single ones, iterables or map values of them). */
    protected fun extractFeatureDeclarations(features: Any): List<FeatureDeclaration<*>> = FeatureDeclarationsExtractor.extractAll(features)

    /** Adds the feature of [declaration], computing it only when [requiredOutput] asks for it. */
    protected fun <V> MutableList<Feature>.addLazy(requiredOutput: FeatureSet, declaration: FeatureDeclaration<V>, compute: () -> V) {
        // The value is computed only when requiredOutput asks for the declaration.
        if (declaration in requiredOutput) add(declaration.with(compute()))
    }

    companion object {
        /** Collects the features a filler adds, computing only those the filter asks for. */
        class ListFiller(private val filter: FeatureSet) {
            /**
             * Internal, so the list is read only through buildLazyFeaturesList.
             */
            internal val features = mutableListOf<Feature>()

            fun <V> add(declaration: FeatureDeclaration<V>, compute: () -> V) {
                // compute runs only when the filter asks for the declaration.
                if (declaration in filter) features += declaration.with(compute())
            }
        }

        /**
         * fill runs once, synchronously, before the list is returned.
         */
        fun buildLazyFeaturesList(filter: FeatureSet, fill: (ListFiller) -> Unit): List<Feature> = ListFiller(filter).also(fill).features
    }
}

/** Finds the feature declarations a property's value holds: itself, its elements, or its map values. */
abstract class FeatureDeclarationsExtractor {
    /** The declarations in [value] of the declared [type], or null where this extractor does not apply. */
    abstract fun extract(type: KClass<*>, value: Any?): Collection<FeatureDeclaration<*>>?

    companion object {
        val ofProperty: FeatureDeclarationsExtractor = object : FeatureDeclarationsExtractor() {
            // Applies only when both the declared type and the value are feature declarations. A
            // null value gives null.
            override fun extract(type: KClass<*>, value: Any?) =
                if (type.isSubclassOf(FeatureDeclaration::class) && value is FeatureDeclaration<*>) listOf(value) else null
        }

        val ofIterable: FeatureDeclarationsExtractor = object : FeatureDeclarationsExtractor() {
            override fun extract(type: KClass<*>, value: Any?) =
                (value as? Iterable<*>)?.takeIf { type.isSubclassOf(Iterable::class) && it.all { element -> element is FeatureDeclaration<*> } }
                    ?.map { it as FeatureDeclaration<*> }
        }

        val ofMapValues: FeatureDeclarationsExtractor = object : FeatureDeclarationsExtractor() {
            override fun extract(type: KClass<*>, value: Any?) =
                (value as? Map<*, *>)?.values?.takeIf { type.isSubclassOf(Map::class) && it.all { element -> element is FeatureDeclaration<*> } }
                    ?.map { it as FeatureDeclaration<*> }
        }

        /** The declarations of all properties of the object [features]; a property two extractors read is an error. */
        internal fun extractAll(features: Any): List<FeatureDeclaration<*>> = features::class.declaredMemberProperties.flatMap { property ->
            property.isAccessible = true
            // A property whose type is a type parameter has no KClass and adds nothing.
            val type = property.returnType.classifier as? KClass<*> ?: return@flatMap emptyList()
            // isAccessible lets private properties be read too. Only properties declared in this
            // class are read; inherited ones are not.
            val value = property.getter.call(features)
            val extracted = listOf(ofProperty, ofIterable, ofMapValues).mapNotNull { it.extract(type, value) }
            // When two extractors both return a result, this throws IllegalArgumentException.
            require(extracted.size <= 1) { "Ambiguous extraction of $property" }
            // A property that no extractor applies to adds nothing.
            extracted.firstOrNull().orEmpty()
        }
    }
}
