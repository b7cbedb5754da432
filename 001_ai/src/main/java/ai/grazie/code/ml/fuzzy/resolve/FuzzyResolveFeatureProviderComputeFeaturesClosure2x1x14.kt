/*
 * Lazily scores how closely the usage file's imports match the definition file path, using Jaccard
 * similarity.
 */
package ai.grazie.code.ml.fuzzy.resolve

import ai.grazie.code.ml.fuzzy.resolve.features.ImportJaccardSimilarity

internal class FuzzyResolveFeatureProviderComputeFeaturesClosure2x1x14(
    private val input: FuzzyResolveFeatureProvider.Input
) : () -> Double {
    override fun invoke(): Double {
        // All of the input's imports are passed together with the single definition path.
        return ImportJaccardSimilarity.extract(input.imports, input.definitionFilePath)
    }
}
