/*
 * Supplies a constant description text for the usage reference object identifier feature.
 */
package ai.grazie.code.ml.fuzzy.resolve

internal object FuzzyResolveFeatureProviderFeaturesObjectIdentifierClosure : () -> String {
    override fun invoke(): String {
        return "Identifier of the usage reference object"
    }
}
