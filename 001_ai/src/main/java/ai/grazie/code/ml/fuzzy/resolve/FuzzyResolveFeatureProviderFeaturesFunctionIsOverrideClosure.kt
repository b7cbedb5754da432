/*
 * Supplies a constant description text for the feature flagging override functions.
 */
package ai.grazie.code.ml.fuzzy.resolve

internal object FuzzyResolveFeatureProviderFeaturesFunctionIsOverrideClosure : () -> String {
    override fun invoke(): String {
        return "Checks whether the function is overridden"
    }
}
