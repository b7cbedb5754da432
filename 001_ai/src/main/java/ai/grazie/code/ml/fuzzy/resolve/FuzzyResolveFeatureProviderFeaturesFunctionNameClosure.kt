/*
 * Supplies a constant description text for the usage function name feature.
 */
package ai.grazie.code.ml.fuzzy.resolve

internal object FuzzyResolveFeatureProviderFeaturesFunctionNameClosure : () -> String {
    override fun invoke(): String {
        return "Name of the usage function"
    }
}
