/*
 * Lazily computes a Jaccard similarity between the parent class and object identifiers.
 */
package ai.grazie.code.ml.fuzzy.resolve

import ai.grazie.code.ml.fuzzy.resolve.features.ClassObjectSimilarity

internal class FuzzyResolveFeatureProviderComputeFeaturesClosure2x1x11(
    private val parentClassIdentTokenized: List<String>,
    private val objectIdentTokenized: List<String>
) : () -> Double {
    override fun invoke(): Double {
        // Unlike the Editex and Dice features, the token lists are passed as they are, without
        // joining.
        return ClassObjectSimilarity.Jaccard.calculate(parentClassIdentTokenized, objectIdentTokenized)
    }
}
