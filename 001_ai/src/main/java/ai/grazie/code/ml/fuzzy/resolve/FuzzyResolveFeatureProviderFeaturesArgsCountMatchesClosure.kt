/*
 * Supplies a constant description text for the feature comparing argument and parameter counts.
 */
package ai.grazie.code.ml.fuzzy.resolve

internal object FuzzyResolveFeatureProviderFeaturesArgsCountMatchesClosure : () -> String {
    override fun invoke(): String {
        return "Checks whether the number of arguments matches the number of parameters"
    }
}
