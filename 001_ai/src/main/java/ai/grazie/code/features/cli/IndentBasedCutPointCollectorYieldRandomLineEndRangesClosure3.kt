/*
 * Stateless projection that maps a (range, indent) pair to its range, dropping the indent.
 */
package ai.grazie.code.features.cli

import ai.grazie.text.TextRange
import kotlin.Pair

internal object IndentBasedCutPointCollectorYieldRandomLineEndRangesClosure3 : (Pair<TextRange, Int>) -> TextRange {
    override operator fun invoke(pair: Pair<TextRange, Int>): TextRange {
        val range = pair.first
        return range
    }
}
