package ai.grazie.code.features.cli

import ai.grazie.code.features.common.cli.completion.splitting.CutPoint
import ai.grazie.code.features.common.cli.completion.splitting.SplittingStrategy
import ai.grazie.code.features.common.cli.completion.splitting.allCutPoints
import ai.grazie.code.features.common.cli.completion.splitting.isInsideLine
import ai.grazie.code.features.common.cli.completion.splitting.singleOrRandom
import java.util.TreeMap
import kotlin.sequences.SequenceScope

/**
 * The cuts of one token (a run of non-whitespace): in the middle of its line where it doesn't start
 * the line, and inside it (at every interior offset, or one picked at random).
 */
internal class IndentBasedCutPointCollectorProcessTokensClosure1x1(
    private val token: MatchResult,
    private val middleOfLineEnabled: Boolean,
    private val bounds: TreeMap<Int, Int>,
    private val collector: IndentBasedCutPointCollector,
    private val middleOfTokenEnabled: Boolean,
) {
    /** Yields the cuts into the sequence being built (a sequence's scope only takes its own suspending calls). */
    suspend operator fun SequenceScope<CutPoint>.invoke() {
        // start is the token's offset in the whole text.
        val start = token.range.first
        val interval = collector.configuration.randomLineStrategyIntervalMax
        // A middle-of-line cut only where the token doesn't begin its line, as bounds tells.
        if (middleOfLineEnabled && start.isInsideLine(bounds)) {
            yieldAll(collector.allAvailableCuts(SplittingStrategy.MiddleOfLine, start, interval))
        }
        // A one-character token has no interior offset.
        if (middleOfTokenEnabled && token.value.length >= 2) {
            // Interior offsets only: a token "abcd" at 10..13 gives 11, 12 and 13.
            val offsets = (start + 1..token.range.last).toList()
            // Every offset when all cut points are wanted, otherwise at most one. listOfNotNull
            // drops a null pick.
            val picked = if (allCutPoints()) offsets else listOfNotNull(offsets.singleOrRandom(collector.configuration.random))
            for (offset in picked) yieldAll(collector.allAvailableCuts(SplittingStrategy.MiddleOfToken, offset, interval))
        }
    }
}
