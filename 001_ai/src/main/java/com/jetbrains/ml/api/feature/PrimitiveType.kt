/*
 * Models the value kinds a feature can hold: singleton objects for scalar types and length-bearing
 * embedding classes for arrays. Equality goes by runtime class, and embeddings also compare their
 * length. Combining types through united builds a union through UnionType.of. Null is the only
 * member marked nullable, and asNonNullable maps it to null.
 */
package com.jetbrains.ml.api.feature

sealed class PrimitiveType<T> : FeatureValueType {


    override val isNullable: kotlin.Boolean = false
    override val asNonNullable: FeatureValueType?
        get() {
            if (this == Null) {
                return null
            }
            return this
        }

    data object Null : PrimitiveType<Nothing?>() {
        override val isNullable = true
    }

    override fun toString(): kotlin.String = this::class.java.simpleName

    override fun equals(other: Any?): kotlin.Boolean {
        // Compares runtime classes only, so two instances of the same subclass are equal whatever
        // their generic argument.
        return this::class.java == other?.let { it::class.java }
    }

    override fun hashCode(): Int {
        return this::class.java.hashCode()
    }

    override fun isSupersetOf(other: FeatureValueType): kotlin.Boolean = this == other

    /**
     * UnionType.of deduplicates through a set, so Int32 united with Int32 yields Int32 itself
     * rather than a union.
     */
    override fun united(other: FeatureValueType): FeatureValueType = when (other) {
        is PrimitiveType<*> -> UnionType.of(this, other)
        is UnionType -> UnionType.of(other.types + this)

    }

    object String : PrimitiveType<kotlin.String>() {
        override fun equals(other: Any?): kotlin.Boolean {
            if (this === other) return true
            if (other !is String) return false
            return true
        }

        override fun hashCode(): Int {
            return 0
        }
    }
    object Int32 : PrimitiveType<Int>()
    object Double : PrimitiveType<kotlin.Double>()
    object Float : PrimitiveType<kotlin.Float>()
    object Int64 : PrimitiveType<Long>()
    object Boolean : PrimitiveType<kotlin.Boolean>()

    sealed class AnEmbedding<T>(val length: Int?) : PrimitiveType<T>() {

        override fun equals(other: Any?): kotlin.Boolean {
            if (this === other) return true
            if (this::class.java != other?.let { it::class.java }) return false
            other as AnEmbedding<*>

            // Null lengths match each other, so EmbeddingFloat(null) equals EmbeddingFloat(null)
            // but not EmbeddingFloat(4).
            return length == other.length
        }

        override fun hashCode(): Int {
            return length ?: 0
        }
    }

    class EmbeddingInt32(length: Int?) : AnEmbedding<IntArray>(length)

    class EmbeddingInt64(length: Int?) : AnEmbedding<LongArray>(length)

    class EmbeddingFloat(length: Int?) : AnEmbedding<kotlin.FloatArray>(length)

    class EmbeddingDouble(length: Int?) : AnEmbedding<kotlin.DoubleArray>(length)

    val isEmbedding: kotlin.Boolean
        get() = this is AnEmbedding
}
