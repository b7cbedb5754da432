/*
 * Declares typed features and turns raw values into Feature holders. A declaration pairs a name, a
 * FeatureValueType and optional FusMetadata, and with() converts a value according to that type. A
 * union type is first unwrapped to its non-null member, and a null union value becomes
 * Feature.Null. Companion factories pick the type for each declaration. The Enum and Class
 * subclasses store their values as strings and attach the original object to the metadata.
 */
package com.jetbrains.ml.api.feature

import com.jetbrains.ml.api.logs.FusMetadata
import com.jetbrains.ml.api.logs.FusMetadataKeys

/**
 * T is not checked against type when a declaration is built, so a mismatch shows up only as a cast
 * failure inside with.
 */
public open class FeatureDeclaration<T>(
    name: String,
    type: FeatureValueType,
    fusMetadata: FusMetadata?
) : FeatureSignature(name, type, fusMetadata) {
    /**
     * Dispatches on the declared type. For example, int("n").with(3) takes the PrimitiveType
     * branch and yields Feature.Int32.Holder(3, "n", metadata).
     */
    public open fun with(value: T): Feature = when (val type = type) {
        is PrimitiveType<*> -> {
            @Suppress("UNCHECKED_CAST")
            type as PrimitiveType<T>
            type.toFeatureHolder(value)
        }
        is UnionType -> {
            // A null value short-circuits to Feature.Null, so the union's members are looked at
            // only for non-null values. A union made only of Null members fails with the error
            // below.
            if (value != null) {
                // The first non-null member of the union is the concrete value type
                val baseType = type.types
                    .firstOrNull { it !is PrimitiveType.Null }
                    ?: error("Required value was null.")
                @Suppress("UNCHECKED_CAST")
                baseType as PrimitiveType<T>
                baseType.toFeatureHolder(value)
            } else {
                Feature.Null(name, fusMetadata)
            }
        }
    }

    /**
     * Enum constants become String features that hold the constant's name. The constant itself is
     * added to the metadata under ENUM_VALUE, and null metadata stays null.
     */
    public class Enum(
        name: String,
        fusMetadata: FusMetadata?
    ) : FeatureDeclaration<kotlin.Enum<*>>(name, PrimitiveType.String, fusMetadata) {
        override fun with(value: kotlin.Enum<*>): Feature =
            Feature.String.Holder(value.name, name, fusMetadata?.withAdditional(FusMetadataKeys.ENUM_VALUE, value))
    }

    /**
     * Uses the same scheme as Enum: the feature value is Class.name, and the Class object goes
     * under CLASS_VALUE.
     */
    public class Class(
        name: String,
        fusMetadata: FusMetadata?
    ) : FeatureDeclaration<java.lang.Class<*>>(name, PrimitiveType.String, fusMetadata) {
        override fun with(value: java.lang.Class<*>): Feature =
            Feature.String.Holder(value.name, name, fusMetadata?.withAdditional(FusMetadataKeys.CLASS_VALUE, value))
    }

    /**
     * Each branch uses a runtime cast, so a value of the wrong class, such as a Long for Int32,
     * throws ClassCastException. The Null branch ignores value.
     */
    private fun <K> PrimitiveType<K>.toFeatureHolder(value: K): Feature =
        when (this) {
            is PrimitiveType.Int64 -> Feature.Int64.Holder(value as Long, name, fusMetadata)
            is PrimitiveType.Int32 -> Feature.Int32.Holder(value as Int, name, fusMetadata)
            is PrimitiveType.Double -> Feature.Double.Holder(value as Double, name, fusMetadata)
            is PrimitiveType.Float -> Feature.Float.Holder(value as Float, name, fusMetadata)
            is PrimitiveType.Boolean -> Feature.Boolean.Holder(value as Boolean, name, fusMetadata)
            is PrimitiveType.String -> Feature.String.Holder(value as String, name, fusMetadata)
            is PrimitiveType.Null -> Feature.Null(name, fusMetadata)
            is PrimitiveType.EmbeddingInt64 -> Feature.Int64Embedding.Holder(value as LongArray, name, fusMetadata)
            is PrimitiveType.EmbeddingInt32 -> Feature.Int32Embedding.Holder(value as IntArray, name, fusMetadata)
            is PrimitiveType.EmbeddingDouble -> Feature.DoubleEmbedding.Holder(value as DoubleArray, name, fusMetadata)
            is PrimitiveType.EmbeddingFloat -> Feature.FloatEmbedding.Holder(value as FloatArray, name, fusMetadata)
        }

    /**
     * Keeps name and metadata but widens the type to a nullable union. Calling it on a union type
     * fails the require with IllegalArgumentException. The result is a plain FeatureDeclaration,
     * so the Enum and Class overrides of with are not carried over.
     */
    public fun nullable(): FeatureDeclaration<T?> {
        require(type is PrimitiveType<*>) { "Type $type is already nullable" }
        @Suppress("UNCHECKED_CAST")
        return FeatureDeclaration(name, UnionType.Nullable(type as PrimitiveType<Any>), fusMetadata)
    }
    /**
     * Each factory wraps ruleId and lazyDescription in a new FusMetadata. int maps to Int32 and
     * long maps to Int64.
     */
    public companion object {
        public fun aClass(
            name: String,
            ruleId: String? = null,
            lazyDescription: (() -> String)? = null
        ): Class = Class(
            name,
            FusMetadata(ruleId, lazyDescription)
                .withAdditional(FusMetadataKeys.IS_CLASS, Unit)
        )

        /**
         * The reified T lets the enum's Java class be recorded under IS_ENUM. lazyDescription is
         * noinline because it is stored in FusMetadata rather than called here.
         */
        public inline fun <reified T : kotlin.Enum<*>> enum(
            name: String,
            ruleId: String? = null,
            noinline lazyDescription: (() -> String)? = null
        ): Enum = Enum(
            name,
            FusMetadata(ruleId, lazyDescription).withAdditional(FusMetadataKeys.IS_ENUM, T::class.java)
        )

        public fun int(
            name: String,
            ruleId: String? = null,
            lazyDescription: (() -> String)? = null
        ): FeatureDeclaration<Int> = FeatureDeclaration(name, PrimitiveType.Int32, FusMetadata(ruleId, lazyDescription))

        public fun double(
            name: String,
            ruleId: String? = null,
            lazyDescription: (() -> String)? = null
        ): FeatureDeclaration<Double> =
            FeatureDeclaration(name, PrimitiveType.Double, FusMetadata(ruleId, lazyDescription))

        public fun float(
            name: String,
            ruleId: String? = null,
            lazyDescription: (() -> String)? = null
        ): FeatureDeclaration<Float> = FeatureDeclaration(name, PrimitiveType.Float, FusMetadata(ruleId, lazyDescription))

        public fun long(
            name: String,
            ruleId: String? = null,
            lazyDescription: (() -> String)? = null
        ): FeatureDeclaration<Long> = FeatureDeclaration(name, PrimitiveType.Int64, FusMetadata(ruleId, lazyDescription))

        public fun boolean(
            name: String,
            ruleId: String? = null,
            lazyDescription: (() -> String)? = null
        ): FeatureDeclaration<Boolean> = FeatureDeclaration(name, PrimitiveType.Boolean, FusMetadata(ruleId, lazyDescription))

        public fun string(
            name: String,
            ruleId: String? = null,
            lazyDescription: (() -> String)? = null
        ): FeatureDeclaration<String> = FeatureDeclaration(name, PrimitiveType.String, FusMetadata(ruleId, lazyDescription))

        /**
         * The optional length is passed into the embedding type as given, null included.
         */
        public fun embeddingInt(
            name: String,
            length: Int? = null,
            ruleId: String? = null,
            lazyDescription: (() -> String)? = null
        ): FeatureDeclaration<IntArray> =
            FeatureDeclaration(name, PrimitiveType.EmbeddingInt32(length), FusMetadata(ruleId, lazyDescription))

        public fun embeddingLong(
            name: String,
            length: Int? = null,
            ruleId: String? = null,
            lazyDescription: (() -> String)? = null
        ): FeatureDeclaration<LongArray> =
            FeatureDeclaration(name, PrimitiveType.EmbeddingInt64(length), FusMetadata(ruleId, lazyDescription))

        public fun embeddingFloat(
            name: String,
            length: Int? = null,
            ruleId: String? = null,
            lazyDescription: (() -> String)? = null
        ): FeatureDeclaration<FloatArray> =
            FeatureDeclaration(name, PrimitiveType.EmbeddingFloat(length), FusMetadata(ruleId, lazyDescription))

        public fun embeddingDouble(
            name: String,
            length: Int? = null,
            ruleId: String? = null,
            lazyDescription: (() -> String)? = null
        ): FeatureDeclaration<DoubleArray> =
            FeatureDeclaration(name, PrimitiveType.EmbeddingDouble(length), FusMetadata(ruleId, lazyDescription))
    }
}
