/*
 * Predicate over (range, indent) pairs that keeps only pairs whose indent equals the indent given
 * at construction.
 */
package ai.grazie.code.features.cli

import ai.grazie.text.TextRange
import kotlin.Pair

internal class IndentBasedCutPointCollectorYieldRandomLineEndRangesClosure2(private val indent: Int) : (Pair<TextRange, Int>) -> Boolean {
    override operator fun invoke(pair: Pair<TextRange, Int>): Boolean {
        val currentIndent = pair.second
        return indent == currentIndent
    }
}
