/*
 * Supplies a constant description text for the definition line number feature.
 */
package ai.grazie.code.ml.fuzzy.resolve

internal object FuzzyResolveFeatureProviderFeaturesDefinitionLineClosure : () -> String {
    override fun invoke(): String {
        return "Line number of the definition in the file"
    }
}
