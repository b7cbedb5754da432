/*
 * Groups the floating-point and the integer primitive types into sets for membership checks.
 */
package com.jetbrains.ml.api.feature

internal object TypeSets {
    val floats: Set<PrimitiveType<*>> = setOf(
        PrimitiveType.Double,
        PrimitiveType.Float,
    )

    val integers: Set<PrimitiveType<*>> = setOf(
        PrimitiveType.Int32,
        PrimitiveType.Int64,
    )
}
