package com.jetbrains.ml.api.feature

import com.jetbrains.ml.api.logs.FusMetadata

/** The type of a feature's value: a primitive type or a union of them. */
sealed interface FeatureValueType {
    val isNullable: kotlin.Boolean
    val asNonNullable: FeatureValueType?
    infix fun isSupersetOf(other: FeatureValueType): kotlin.Boolean
    infix fun united(other: FeatureValueType): FeatureValueType
}

/** A computed feature: a named value of one of the primitive types, or null. */
sealed class Feature(val name: kotlin.String, val fusMetadata: FusMetadata?) {
    /**
     * For embeddings the type includes the array length.
     */
    abstract val type: FeatureValueType
    abstract val value: Any?
    val signature: FeatureSignature get() = FeatureSignature(name, type, fusMetadata)

    /**
     * Returns a feature with the same value and metadata under the new name.
     */
    abstract fun withName(name: kotlin.String): Feature

    /** Whether one of [declarations] has this name and admits this value's type. */
    infix fun isDeclaredBy(declarations: Iterable<FeatureDeclaration<*>>): kotlin.Boolean =
        declarations.any { it.name == name && it.type isSupersetOf type }

    /**
     * Example: "count=3". Embeddings print their elements as a list.
     */
    override fun toString(): kotlin.String = "$name=$value"

    abstract class Int32(name: kotlin.String, fusMetadata: FusMetadata?) : Feature(name, fusMetadata) {
        abstract val int32Value: Int
        override val type: FeatureValueType get() = PrimitiveType.Int32
        /**
         * The primitive is boxed on each read.
         */
        override val value: Any get() = int32Value
        class Holder(override val int32Value: Int, name: kotlin.String, fusMetadata: FusMetadata?) : Int32(name, fusMetadata) {
            override fun withName(name: kotlin.String) = Holder(int32Value, name, fusMetadata)
        }
    }

    abstract class Int64(name: kotlin.String, fusMetadata: FusMetadata?) : Feature(name, fusMetadata) {
        abstract val int64Value: Long
        override val type: FeatureValueType get() = PrimitiveType.Int64
        override val value: Any get() = int64Value
        class Holder(override val int64Value: Long, name: kotlin.String, fusMetadata: FusMetadata?) : Int64(name, fusMetadata) {
            override fun withName(name: kotlin.String) = Holder(int64Value, name, fusMetadata)
        }
    }

    abstract class Double(name: kotlin.String, fusMetadata: FusMetadata?) : Feature(name, fusMetadata) {
        abstract val doubleValue: kotlin.Double
        override val type: FeatureValueType get() = PrimitiveType.Double
        override val value: Any get() = doubleValue
        class Holder(override val doubleValue: kotlin.Double, name: kotlin.String, fusMetadata: FusMetadata?) : Double(name, fusMetadata) {
            override fun withName(name: kotlin.String) = Holder(doubleValue, name, fusMetadata)
        }
    }

    abstract class Float(name: kotlin.String, fusMetadata: FusMetadata?) : Feature(name, fusMetadata) {
        abstract val floatValue: kotlin.Float
        override val type: FeatureValueType get() = PrimitiveType.Float
        override val value: Any get() = floatValue
        class Holder(override val floatValue: kotlin.Float, name: kotlin.String, fusMetadata: FusMetadata?) : Float(name, fusMetadata) {
            override fun withName(name: kotlin.String) = Holder(floatValue, name, fusMetadata)
        }
    }

    abstract class Boolean(name: kotlin.String, fusMetadata: FusMetadata?) : Feature(name, fusMetadata) {
        abstract val booleanValue: kotlin.Boolean
        override val type: FeatureValueType get() = PrimitiveType.Boolean
        override val value: Any get() = booleanValue
        class Holder(override val booleanValue: kotlin.Boolean, name: kotlin.String, fusMetadata: FusMetadata?) : Boolean(name, fusMetadata) {
            override fun withName(name: kotlin.String) = Holder(booleanValue, name, fusMetadata)
        }
    }

    abstract class String(name: kotlin.String, fusMetadata: FusMetadata?) : Feature(name, fusMetadata) {
        abstract val stringValue: kotlin.String
        override val type: FeatureValueType get() = PrimitiveType.String
        override val value: Any get() = stringValue
        class Holder(override val stringValue: kotlin.String, name: kotlin.String, fusMetadata: FusMetadata?) : String(name, fusMetadata) {
            override fun withName(name: kotlin.String) = Holder(stringValue, name, fusMetadata)
        }
    }

    abstract class Int32Embedding(name: kotlin.String, fusMetadata: FusMetadata?) : Feature(name, fusMetadata) {
        abstract val int32Array: IntArray
        /**
         * Embeddings of different lengths have different types.
         */
        override val type: FeatureValueType get() = PrimitiveType.EmbeddingInt32(int32Array.size)
        /**
         * Each read copies the array into a new list.
         */
        override val value: Any get() = int32Array.toList()
        class Holder(override val int32Array: IntArray, name: kotlin.String, fusMetadata: FusMetadata?) : Int32Embedding(name, fusMetadata) {
            // The renamed holder shares the same array, so changing it affects both.
            override fun withName(name: kotlin.String) = Holder(int32Array, name, fusMetadata)
        }
    }

    abstract class Int64Embedding(name: kotlin.String, fusMetadata: FusMetadata?) : Feature(name, fusMetadata) {
        abstract val int64Array: LongArray
        override val type: FeatureValueType get() = PrimitiveType.EmbeddingInt64(int64Array.size)
        override val value: Any get() = int64Array.toList()
        class Holder(override val int64Array: LongArray, name: kotlin.String, fusMetadata: FusMetadata?) : Int64Embedding(name, fusMetadata) {
            override fun withName(name: kotlin.String) = Holder(int64Array, name, fusMetadata)
        }
    }

    abstract class FloatEmbedding(name: kotlin.String, fusMetadata: FusMetadata?) : Feature(name, fusMetadata) {
        abstract val floatArray: FloatArray
        override val type: FeatureValueType get() = PrimitiveType.EmbeddingFloat(floatArray.size)
        override val value: Any get() = floatArray.toList()
        class Holder(override val floatArray: FloatArray, name: kotlin.String, fusMetadata: FusMetadata?) : FloatEmbedding(name, fusMetadata) {
            override fun withName(name: kotlin.String) = Holder(floatArray, name, fusMetadata)
        }
    }

    abstract class DoubleEmbedding(name: kotlin.String, fusMetadata: FusMetadata?) : Feature(name, fusMetadata) {
        abstract val doubleArray: DoubleArray
        override val type: FeatureValueType get() = PrimitiveType.EmbeddingDouble(doubleArray.size)
        override val value: Any get() = doubleArray.toList()
        class Holder(override val doubleArray: DoubleArray, name: kotlin.String, fusMetadata: FusMetadata?) : DoubleEmbedding(name, fusMetadata) {
            override fun withName(name: kotlin.String) = Holder(doubleArray, name, fusMetadata)
        }
    }

    class Null(name: kotlin.String, fusMetadata: FusMetadata?) : Feature(name, fusMetadata) {
        override val type: FeatureValueType get() = PrimitiveType.Null
        /**
         * A Null feature has the Null type, and its value is always null.
         */
        override val value: Any? get() = null
        override fun withName(name: kotlin.String) = Null(name, fusMetadata)
    }
}

/** The features a consumer asks for. */
interface FeatureSet {
    operator fun contains(signature: FeatureSignature): Boolean

    /** The asked-for signatures that none of [provided] gives. */
    fun selectMissingSignatures(provided: Collection<FeatureSignature>): Collection<FeatureSignature>

    /**
     * Features are compared through their signature: name, type and metadata.
     */
    fun selectMissingFeatures(features: Collection<Feature>): Collection<FeatureSignature> = selectMissingSignatures(features.map { it.signature })

    companion object {
        /** The set of [signatures]: a signature is asked for when one of them has its name and a type either admits the other. */
        fun of(signatures: Collection<FeatureSignature>): FeatureSet = object : FeatureSet {
            override fun contains(signature: FeatureSignature): Boolean =
                signatures.any { it.name == signature.name && (it isSupersetOf signature || signature isSupersetOf it) }

            // Only names are compared here. A provided signature with the same name but another
            // type still counts as present.
            override fun selectMissingSignatures(provided: Collection<FeatureSignature>): Collection<FeatureSignature> =
                signatures.filter { required -> provided.none { it.name == required.name } }

            override fun toString(): String = signatures.toString()
        }
    }
}

/** Whether one of these features stands for [declaration]. */
fun Iterable<Feature>.anyMatches(declaration: FeatureDeclaration<*>): Boolean =
    any { it.name == declaration.name && declaration.type isSupersetOf it.type }

/** Something that declares the features it computes, and how strictly it must keep to them. */
interface FeatureDeclarator {
    val featureDeclarations: List<FeatureDeclaration<*>>
    val featureComputationPolicy: FeatureComputationPolicy
}
