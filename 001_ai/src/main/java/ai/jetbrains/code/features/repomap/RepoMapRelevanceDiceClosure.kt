/*
 * Scores a label against the stored target string with DiceSimilarity, after splitting the label
 * with tokenize and rejoining the tokens with single spaces.
 */
package ai.jetbrains.code.features.repomap

import ai.grazie.code.ml.common.strings.DiceSimilarity
import ai.grazie.code.ml.common.strings.tokenize

internal class RepoMapRelevanceDiceClosure(private val targetTokenized: String) :
    (String) -> Double {
    override fun invoke(label: String): Double {
        val labelTokenized = label.tokenize().joinToString(" ")
        return DiceSimilarity.calculate(labelTokenized, targetTokenized)
    }
}
