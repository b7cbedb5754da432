/*
 * Supplies a constant description text for the feature flagging private functions.
 */
package ai.grazie.code.ml.fuzzy.resolve

internal object FuzzyResolveFeatureProviderFeaturesFunctionIsPrivateClosure : () -> String {
    override fun invoke(): String {
        return "Checks whether the function is private"
    }
}
