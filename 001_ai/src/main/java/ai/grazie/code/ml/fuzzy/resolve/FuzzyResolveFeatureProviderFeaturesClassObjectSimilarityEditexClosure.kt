/*
 * Supplies a constant description text for the Editex similarity feature between class and object
 * identifiers.
 */
package ai.grazie.code.ml.fuzzy.resolve

internal object FuzzyResolveFeatureProviderFeaturesClassObjectSimilarityEditexClosure : () -> String {
    override fun invoke(): String {
        return "Normalized editex similarity score between the class and object identifiers"
    }
}
