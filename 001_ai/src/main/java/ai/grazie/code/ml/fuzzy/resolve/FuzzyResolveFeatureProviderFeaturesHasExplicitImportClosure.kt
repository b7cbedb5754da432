/*
 * Supplies a constant description text for the feature flagging directly imported references.
 */
package ai.grazie.code.ml.fuzzy.resolve

internal object FuzzyResolveFeatureProviderFeaturesHasExplicitImportClosure : () -> String {
    override fun invoke(): String {
        return "Checks whether a reference is imported directly"
    }
}
