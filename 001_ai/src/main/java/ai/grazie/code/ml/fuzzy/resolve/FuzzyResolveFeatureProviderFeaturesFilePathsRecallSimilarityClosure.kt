/*
 * Supplies a constant description text for the recall similarity feature between usage and
 * definition paths.
 */
package ai.grazie.code.ml.fuzzy.resolve

internal object FuzzyResolveFeatureProviderFeaturesFilePathsRecallSimilarityClosure : () -> String {
    override fun invoke(): String {
        return "Normalized recall similarity score between usage and definition file paths"
    }
}
