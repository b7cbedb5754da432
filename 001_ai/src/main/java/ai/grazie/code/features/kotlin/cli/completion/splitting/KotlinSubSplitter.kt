package ai.grazie.code.features.kotlin.cli.completion.splitting

import ai.grazie.code.features.common.cli.completion.splitting.CutPoint
import ai.grazie.code.features.common.cli.completion.splitting.SINGLE_LINE_CUT_KEY
import ai.grazie.code.features.common.cli.completion.splitting.SPLITTING_END_STRATEGY_KEY
import ai.grazie.code.features.common.cli.completion.splitting.SUFFIX_STARTS_IN_THE_CHILD_SCOPE_KEY
import ai.grazie.code.features.common.cli.completion.splitting.SplittingEndStrategy
import ai.grazie.code.features.common.cli.completion.splitting.SplittingStrategy
import ai.grazie.code.features.common.cli.completion.splitting.advanceBackThroughLineBreaks
import ai.grazie.code.features.common.cli.completion.splitting.advanceThroughLineBreaksIfEnabled
import ai.grazie.code.features.common.cli.completion.splitting.allRandomLineEndings
import ai.grazie.code.features.common.cli.completion.splitting.onTheSameLine
import ai.grazie.code.features.common.cli.completion.splitting.singleOrRandom
import ai.grazie.code.features.common.cli.completion.splitting.takeUntilInterruption
import ai.grazie.code.features.common.containingLineIsNotBlank
import ai.grazie.code.files.model.Documents
import ai.grazie.code.files.model.isNotBlank
import ai.grazie.code.files.model.lineRanges
import ai.grazie.text.TextRange
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import kotlin.random.Random

/**
 * Base of the Kotlin sub-splitters, one per splitting strategy: each finds the offsets its strategy
 * cuts at, and this class gives the middles that may follow an offset (to the line end, empty, to a
 * later line of the same block, to the block end) as the end strategy allows.
 */
abstract class KotlinSubSplitter(
    protected val text: String,
    protected val random: Random,
    protected val fastForwardNewlines: Boolean,
    private val endStrategy: SplittingEndStrategy,
    private val randomLineStrategyIntervalMax: Int,
) {
    /**
     * Returns the cut points at [node], or an empty list when the strategy cuts nowhere there.
     */
    abstract fun processNode(node: SyntaxNode): List<CutPoint>

    /** Every cut starting at [offset] of this tree (the root), in order: line end, empty, random line, block end. */
    protected fun SyntaxNode.allAvailableCuts(strategy: SplittingStrategy, offset: Int): Sequence<CutPoint> {
        // Inside the sequence builder, `this` is no longer the node, so the root is named here.
        // The file text is taken from the splitter, not from the receiver.
        val root = this
        val text = this@KotlinSubSplitter.text
        // A cut on a blank line yields nothing for any end strategy.
        if (!text.containingLineIsNotBlank(offset)) return emptySequence()
        // Cuts are yielded as current line, then random line, then immediate, then block. Callers
        // that stop early depend on this order.
        return sequence {
            if (SplittingEndStrategy.CurrentLine.isAllowedWith(endStrategy)) {
                // The middle runs from the cut to the end of its line, so nothing of that line
                // remains in the suffix.
                val range = TextRange(offset, Documents.getCurrentLineEndExclusive(text, offset, fastForwardNewlines))
                // When the rest of the line is blank, there is no current-line cut.
                if (range.isNotBlank(text)) {
                    offsetsToCutPoint(range.start, range.endExclusive, strategy, SplittingEndStrategy.CurrentLine, root, text, random, fastForwardNewlines)
                        ?.let { yield(it) }
                }
            }
            if (SplittingEndStrategy.RandomLine.isAllowedWith(endStrategy)) {
                // Candidate ends are the lines after the cut's own line, at most
                // randomLineStrategyIntervalMax of them. Blank lines and lines in another block or
                // scope are skipped. Example: with a max of 3, only the next three lines are
                // tried.
                val lineEnds = text.lineRanges(true, offset)
                    .drop(1)
                    .take(randomLineStrategyIntervalMax)
                    .filter { it.isNotBlank(text) && hasSameBlockAndScope(offset, it.endInclusive, root) }
                    .takeUntilInterruption()
                    .toList()
                    .let { if (allRandomLineEndings()) it else listOfNotNull(it.singleOrRandom(random)) }
                    .mapNotNull { offsetsToCutPoint(offset, it.endExclusive, strategy, SplittingEndStrategy.RandomLine, root, text, random, fastForwardNewlines) }
                yieldAll(lineEnds)
            }
            if (SplittingEndStrategy.Immediate.isAllowedWith(endStrategy)) {
                // The middle is empty, so the cut starts no child scope and stays on one line. The
                // marks are set directly.
                yield(CutPoint(offset, offset, strategy).apply {
                    put(SPLITTING_END_STRATEGY_KEY, SplittingEndStrategy.Immediate)
                    put(SUFFIX_STARTS_IN_THE_CHILD_SCOPE_KEY, false)
                    put(SINGLE_LINE_CUT_KEY, true)
                })
            }
            if (SplittingEndStrategy.Block.isAllowedWith(endStrategy)) {
                // When no enclosing block end is found, there is no block cut.
                findEnclosingBlockEnd(offset, text, root, random, fastForwardNewlines)?.let { end ->
                    offsetsToCutPoint(offset, end, strategy, SplittingEndStrategy.Block, root, text, random, fastForwardNewlines, rBraceCheck = false)
                        ?.let { yield(it) }
                }
            }
        }
    }
}

/**
 * The cut of the middle from [start] to [endExclusive] (past following line breaks with
 * [fastForwardNewlines]) marked with its end strategy, whether the suffix starts in a child scope and
 * whether it stays on one line; null where the middle is blank or, with [rBraceCheck], where the
 * suffix does not go on with the block's closing brace.
 */
internal fun offsetsToCutPoint(
    start: Int,
    endExclusive: Int,
    strategy: SplittingStrategy,
    endStrategy: SplittingEndStrategy,
    root: SyntaxNode,
    text: String,
    random: Random,
    fastForwardNewlines: Boolean,
    rBraceCheck: Boolean = false,
): CutPoint? {
    // A reversed or blank middle gives no cut.
    if (endExclusive < start || !Documents.isNotBlank(TextRange(start, endExclusive), text)) return null
    // With the check on, the first non-whitespace after the middle must be '}'. A middle that
    // reaches the end of the text fails it.
    if (rBraceCheck && text.substring(endExclusive).trimStart().firstOrNull() != '}') return null
    // The end may move past following line breaks. The single-line check steps back over them, so
    // "foo()\n" still counts as one line.
    val end = advanceThroughLineBreaksIfEnabled(endExclusive, text, fastForwardNewlines)
    return CutPoint(start, end, strategy).apply {
        put(SPLITTING_END_STRATEGY_KEY, endStrategy)
        // Judged on this cut's final range, after the end has moved.
        put(SUFFIX_STARTS_IN_THE_CHILD_SCOPE_KEY, suffixStartsInTheChildScope(this, text, root))
        put(SINGLE_LINE_CUT_KEY, onTheSameLine(start, advanceBackThroughLineBreaks(end, text), text))
    }
}
