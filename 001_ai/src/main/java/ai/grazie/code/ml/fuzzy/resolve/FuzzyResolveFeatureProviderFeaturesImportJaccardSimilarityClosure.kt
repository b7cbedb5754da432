/*
 * Supplies a constant description text for the best Jaccard similarity between imports and
 * definition path.
 */
package ai.grazie.code.ml.fuzzy.resolve

internal object FuzzyResolveFeatureProviderFeaturesImportJaccardSimilarityClosure : () -> String {
    override fun invoke(): String {
        return "Best normalized Jaccard similarity score between imports and the definition file path"
    }
}
