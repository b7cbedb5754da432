/*
 * Supplies a constant description text for the tree distance feature between usage and definition
 * paths.
 */
package ai.grazie.code.ml.fuzzy.resolve

internal object FuzzyResolveFeatureProviderFeaturesFileTreeDistanceClosure : () -> String {
    override fun invoke(): String {
        return "Calculates the tree distance between the usage file path and the definition file path"
    }
}
