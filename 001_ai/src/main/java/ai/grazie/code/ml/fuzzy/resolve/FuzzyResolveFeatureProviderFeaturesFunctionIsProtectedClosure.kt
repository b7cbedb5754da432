/*
 * Supplies a constant description text for the feature flagging protected functions.
 */
package ai.grazie.code.ml.fuzzy.resolve

internal object FuzzyResolveFeatureProviderFeaturesFunctionIsProtectedClosure : () -> String {
    override fun invoke(): String {
        return "Checks whether the function is protected"
    }
}
