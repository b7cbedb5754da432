/*
 * Supplies a constant description text for the precision similarity feature between arguments and
 * parameters.
 */
package ai.grazie.code.ml.fuzzy.resolve

internal object FuzzyResolveFeatureProviderFeaturesArgsParamsPrecisionSimilarityClosure : () -> String {
    override fun invoke(): String {
        return "Normalized precision similarity score between arguments and parameters"
    }
}
