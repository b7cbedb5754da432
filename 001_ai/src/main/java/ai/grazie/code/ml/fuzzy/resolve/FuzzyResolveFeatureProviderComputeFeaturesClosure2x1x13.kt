/*
 * Lazily computes a recall similarity score comparing the usage file path with the definition file
 * path.
 */
package ai.grazie.code.ml.fuzzy.resolve

import ai.grazie.code.ml.fuzzy.resolve.features.FilePathRecallSimilarity

internal class FuzzyResolveFeatureProviderComputeFeaturesClosure2x1x13(
    private val input: FuzzyResolveFeatureProvider.Input
) : () -> Double {
    override fun invoke(): Double {
        // The usage path is the first argument and the definition path the second.
        return FilePathRecallSimilarity.calculate(input.usageFilePath, input.definitionFilePath)
    }
}
