/*
 * Supplies a constant description text for the Jaccard similarity feature between class and object
 * identifiers.
 */
package ai.grazie.code.ml.fuzzy.resolve

internal object FuzzyResolveFeatureProviderFeaturesClassObjectSimilarityJaccardClosure : () -> String {
    override fun invoke(): String {
        return "Normalized Jaccard similarity score between the class and object identifiers"
    }
}
