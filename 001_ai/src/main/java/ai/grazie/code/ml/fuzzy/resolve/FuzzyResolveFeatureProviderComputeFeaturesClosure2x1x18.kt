/*
 * Lazily reports whether the captured modifier list marks the definition as protected.
 */
package ai.grazie.code.ml.fuzzy.resolve

import ai.grazie.code.ml.fuzzy.resolve.features.Modifiers

internal class FuzzyResolveFeatureProviderComputeFeaturesClosure2x1x18(
    private val modifiers: List<String>
) : () -> Boolean {
    override fun invoke(): Boolean {
        // The modifier list is fixed at construction and only read here.
        return Modifiers.isProtected(modifiers)
    }
}
