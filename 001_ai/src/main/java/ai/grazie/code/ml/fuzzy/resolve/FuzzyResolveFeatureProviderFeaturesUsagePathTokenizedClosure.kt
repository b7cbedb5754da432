/*
 * Supplies a constant description text for the tokenized usage path feature.
 */
package ai.grazie.code.ml.fuzzy.resolve

internal object FuzzyResolveFeatureProviderFeaturesUsagePathTokenizedClosure : () -> String {
    override fun invoke(): String {
        return "Tokenized usage file path"
    }
}
