/*
 * Supplies a constant description text for the tokenized definition path feature.
 */
package ai.grazie.code.ml.fuzzy.resolve

internal object FuzzyResolveFeatureProviderFeaturesDefinitionPathTokenizedClosure : () -> String {
    override fun invoke(): String {
        return "Tokenized definition file path"
    }
}
