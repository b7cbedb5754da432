/*
 * Represents a feature type that accepts any of several primitive types. The of factories
 * deduplicate the members into a set and return the lone type when only one distinct type remains.
 * Nullability comes from holding a Null member, and asNonNullable removes it.
 */
package com.jetbrains.ml.api.feature

/**
 * Unification of supported types for the feature.
 */

open class UnionType protected constructor(val types: Collection<PrimitiveType<*>>) : FeatureValueType {
    override fun united(other: FeatureValueType): FeatureValueType = when (other) {
        is PrimitiveType<*> -> UnionType(
            types = types + other
        )

        is UnionType -> UnionType(
            types = types + other.types
        )
    }

    override val asNonNullable: FeatureValueType?
        get() {
            // Dropping Null and then calling of turns Union[Int32 | Null] into plain Int32, and a
            // union holding only Null gives null.
            val nonNullTypes = types.filter { it !is PrimitiveType.Null }
            return when {
                nonNullTypes.isEmpty() -> null
                else -> of(nonNullTypes)
            }
        }

    override val isNullable: Boolean
        get() = types.any { it.isNullable }

    override fun toString(): String = buildString {
        val typeNames = types.joinToString(separator = " | ", prefix = "Union[", postfix = "]")
        append(typeNames)
    }


    /**
     * Both cases are membership tests: Union[Int32 | Float] covers Float but not Int64.
     */
    override fun isSupersetOf(other: FeatureValueType): Boolean = when (other) {
        is UnionType -> types.containsAll(other.types)
        is PrimitiveType<*> -> types.contains(other)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Requires the same runtime class, so a Nullable never equals a plain UnionType with the
        // same members.
        if (this::class.java != other?.let { it::class.java }) return false
        other as UnionType
        return types == other.types
    }

    override fun hashCode(): Int {
        return types.hashCode()
    }


    companion object {
        /**
         * The count of distinct members decides the result: of(Int32, Int32) returns Int32, and
         * zero members throws IllegalStateException.
         */
        fun of(vararg types: PrimitiveType<*>): FeatureValueType = when (types.toSet().size) {
            0 -> error("Must have at least one type")
            1 -> types[0]
            else -> UnionType(types.toSet())
        }

        fun of(types: Collection<PrimitiveType<*>>): FeatureValueType = when (types.toSet().size) {
            0 -> error("Must have at least one type")
            1 -> types.first()
            else -> UnionType(types.toSet())
        }
    }

    class Nullable<T : Any>(baseType: PrimitiveType<T>) : UnionType(listOf(baseType, PrimitiveType.Null))
}
