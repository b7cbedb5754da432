/*
 * Supplies a constant description text for the definition's parent class identifier feature.
 */
package ai.grazie.code.ml.fuzzy.resolve

internal object FuzzyResolveFeatureProviderFeaturesParentClassIdentifierClosure : () -> String {
    override fun invoke(): String {
        return "Identifier of the definition's parent class"
    }
}
