/*
 * Supplies a constant description text for the Dice similarity feature between class and object
 * identifiers.
 */
package ai.grazie.code.ml.fuzzy.resolve

internal object FuzzyResolveFeatureProviderFeaturesClassObjectSimilarityDiceClosure : () -> String {
    override fun invoke(): String {
        return "Normalized dice similarity score between the class and object identifiers"
    }
}
