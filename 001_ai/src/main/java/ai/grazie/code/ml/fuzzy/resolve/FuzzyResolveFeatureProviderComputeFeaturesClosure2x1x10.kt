/*
 * Lazily computes an Editex similarity between the definition's parent class identifier and the
 * usage object identifier.
 */
package ai.grazie.code.ml.fuzzy.resolve

import ai.grazie.code.ml.fuzzy.resolve.features.ClassObjectSimilarity

internal class FuzzyResolveFeatureProviderComputeFeaturesClosure2x1x10(
    private val parentClassIdentTokenized: List<String>,
    private val objectIdentTokenized: List<String>
) : () -> Double {
    override fun invoke(): Double {
        val parentClass = parentClassIdentTokenized.joinToString(" ")
        val objectIdent = objectIdentTokenized.joinToString(" ")
        // Editex is given strings, not lists, so each token list is first joined with spaces; for
        // example [file, reader] becomes "file reader".
        return ClassObjectSimilarity.Editex.calculate(parentClass, objectIdent)
    }
}
