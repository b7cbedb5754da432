/*
 * Scores a label against the stored target string with EditexSimilarity, after the label is split
 * by tokenize and its tokens are rejoined with single spaces.
 */
package ai.jetbrains.code.features.repomap

import ai.grazie.code.ml.common.strings.EditexSimilarity
import ai.grazie.code.ml.common.strings.tokenize

internal class RepoMapRelevanceEditexClosure(private val targetTokenized: String) :
    (String) -> Double {
    override fun invoke(label: String): Double {
        val labelTokenized = label.tokenize().joinToString(" ")
        return EditexSimilarity.calculate(labelTokenized, targetTokenized)
    }
}
