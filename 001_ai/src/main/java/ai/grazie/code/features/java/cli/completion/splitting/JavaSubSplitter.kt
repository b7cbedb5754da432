package ai.grazie.code.features.java.cli.completion.splitting

import ai.grazie.code.features.common.containingLineIsNotBlank
import ai.grazie.code.features.common.cli.completion.splitting.CutPoint
import ai.grazie.code.features.common.cli.completion.splitting.SINGLE_LINE_CUT_KEY
import ai.grazie.code.features.common.cli.completion.splitting.SPLITTING_END_STRATEGY_KEY
import ai.grazie.code.features.common.cli.completion.splitting.SUFFIX_STARTS_IN_THE_CHILD_SCOPE_KEY
import ai.grazie.code.features.common.cli.completion.splitting.SplittingEndStrategy
import ai.grazie.code.features.common.cli.completion.splitting.SplittingStrategy
import ai.grazie.code.features.common.cli.completion.splitting.allRandomLineEndings
import ai.grazie.code.features.common.cli.completion.splitting.advanceBackThroughLineBreaks
import ai.grazie.code.features.common.cli.completion.splitting.onTheSameLine
import ai.grazie.code.features.common.cli.completion.splitting.singleOrRandom
import ai.grazie.code.features.common.cli.completion.splitting.takeUntilInterruption
import ai.grazie.code.files.model.getCurrentLineEndExclusive
import ai.grazie.code.files.model.isNotBlank
import ai.grazie.code.files.model.lineRanges
import ai.grazie.text.TextRange
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import kotlin.random.Random
import kotlin.sequences.Sequence
import kotlin.sequences.SequenceScope
import kotlin.sequences.emptySequence
import kotlin.sequences.sequence

/**
 * Base class for a sub-splitter: a splitter of a Java program into a prefix and an edit. Each of the
 * classes deriving from this base provides a complete method for splitting a program into a prefix
 * and an edit. [processNode] is called at each [SyntaxNode] while traversing the tree looking for
 * eligible nodes, and it is responsible for yielding all available completion points for the nodes
 * it accepts (see other classes deriving from this base for the examples of acceptable node types).
 */
abstract class JavaSubSplitter(
    protected val text: String,
    protected val random: Random,
    /**
     * See [getCurrentLineEndExclusive]
     */
    protected val fastForwardNewlines: Boolean,
    private val endStrategy: SplittingEndStrategy,
    private val randomLineStrategyIntervalMax: Int
) {
    /**
     * Returns every cut point for an accepted node. Nodes that a subclass does not accept are
     * expected to give an empty list.
     */
    abstract fun processNode(node: SyntaxNode): List<CutPoint>

    /**
     * Tries to cut the file with different strategies. More than one cut can be produced
     * for the same offset.
     */
    protected fun allAvailableCuts(root: SyntaxNode, strategy: SplittingStrategy, offset: Int): Sequence<CutPoint> {
        // Let's throw away blank lines.
        if (!text.containingLineIsNotBlank(offset)) return emptySequence()

        // The order here is the order in which cuts reach the consumer: current line, random
        // lines, immediate, then block. Each step checks on its own whether its strategy is
        // allowed with endStrategy.
        return sequence {
            yieldCurrentLineEndRange(strategy, root, offset)

            // Random-line cuts come after the current-line cut and start from the next line, so
            // the two strategies never produce the same range for this offset.
            yieldRandomLineEndRanges(strategy, root, offset, randomLineStrategyIntervalMax)

            yieldImmediateEndRange(strategy, offset)

            yieldBlockEndRange(strategy, root, offset)
        }
    }

    //split here at the end of the current line
    private suspend fun SequenceScope<CutPoint>.yieldCurrentLineEndRange(
        strategy: SplittingStrategy,
        root: SyntaxNode,
        offset: Int
    ) {
        if (SplittingEndStrategy.CurrentLine.isAllowedWith(endStrategy)) {
            // The end depends on fastForwardNewlines, so the range may reach past the line break
            // onto following newlines.
            val currentLineEndRange = TextRange(offset, text.getCurrentLineEndExclusive(offset, fastForwardNewlines))
            // A range of only whitespace would give an empty edit, so the current-line cut is
            // skipped in that case.
            if (currentLineEndRange.isNotBlank(text)) {
                // here we need to yield the edit from the current line end position to next newline character
                // it is important to note that while it's all written on one line, we're splitting in the middle of
                // an edit, not exactly the standard assumption for suffix
                offsetsToCutPoint(
                    currentLineEndRange.start,
                    currentLineEndRange.endExclusive,
                    strategy,
                    SplittingEndStrategy.CurrentLine,
                    root,
                    text,
                    fastForwardNewlines
                )?.let { this.yield(it) }
            }
        }
    }

    //split immediately at the cursor position, we refer to this
    //as block start, indicating the position in which the program is not structured
    //note: we're not even moving to the next line, which perhaps we could just for a delimiter token like { as line break was considered
    private suspend fun SequenceScope<CutPoint>.yieldImmediateEndRange(
        strategy: SplittingStrategy,
        offset: Int
    ) {
        if (SplittingEndStrategy.Immediate.isAllowedWith(endStrategy)) {
            // The range is empty (start equals end), so the edit holds nothing and the whole
            // remainder of the file is the suffix.
            CutPoint(offset, offset, strategy).apply {
                put(SPLITTING_END_STRATEGY_KEY, SplittingEndStrategy.Immediate)
                // An empty range cannot reach into a child scope and cannot span lines, so both
                // flags are known without looking at the text.
                put(SUFFIX_STARTS_IN_THE_CHILD_SCOPE_KEY, false)
                put(SINGLE_LINE_CUT_KEY, true)
            }.let { this.yield(it) }
        }
    }

    //split until the end of the block which offset is contained into
    private suspend fun SequenceScope<CutPoint>.yieldBlockEndRange(
        strategy: SplittingStrategy,
        root: SyntaxNode,
        offset: Int
    ) {
        if (SplittingEndStrategy.Block.isAllowedWith(endStrategy)) {
            // Null means no enclosing block end could be found for this offset, and then no block
            // cut is yielded at all.
            val effectiveEnclosingBlockEnd = findEnclosingBlockEnd(offset, text, root, random, fastForwardNewlines)
            if (effectiveEnclosingBlockEnd != null) {
                val range = TextRange(offset, effectiveEnclosingBlockEnd)
                if (range.isNotBlank(text)) {
                    CutPoint(range.start, range.endExclusive, strategy).apply {
                        put(SPLITTING_END_STRATEGY_KEY, SplittingEndStrategy.Block)
                        // Unlike the immediate cut, a block cut may end in a nested scope, so this
                        // flag is computed from the range instead of being fixed.
                        put(SUFFIX_STARTS_IN_THE_CHILD_SCOPE_KEY, suffixStartsInTheChildScope(this, text, root))
                        put(
                            SINGLE_LINE_CUT_KEY,
                            onTheSameLine(start, advanceBackThroughLineBreaks(endExclusive, text), text)
                        )
                    }.let { this@yieldBlockEndRange.yield(it) }
                }
            }
        }
    }

    /**
     * Only line ends inside the same block and scope as offset are kept, so a random-line edit
     * never leaves the block where it starts.
     */
    private suspend fun SequenceScope<CutPoint>.yieldRandomLineEndRanges(
        strategy: SplittingStrategy,
        root: SyntaxNode,
        offset: Int,
        randomLineStrategyIntervalMax: Int
    ) {
        if (SplittingEndStrategy.RandomLine.isAllowedWith(endStrategy)) {
            //randomly stop at any of the following lines (up to randomLineStrategyIntervalMax) are allowed.
            //If allRandomLineEndings() is true, all endings found for the random line strategy are tried,
            //otherwise, we just take a random ending in a random line.
            val lineEnds = text
                .lineRanges(true, offset)
                .drop(1) // current line is already covered by the "until eol" strategy
                .take(randomLineStrategyIntervalMax)
                .filter { it.isNotBlank(text) && hasSameBlockAndScope(offset, it.endInclusive, root) }
                .takeUntilInterruption()
                .toList()
                .run {
                    // In the non-exhaustive mode one line end is picked with the shared random, so
                    // repeated runs with the same seed pick the same line; an empty candidate list
                    // turns into an empty list rather than failing.
                    if (allRandomLineEndings()) {
                        this
                    } else {
                        listOfNotNull(singleOrRandom(random))
                    }
                }
                .mapNotNull { range ->
                    offsetsToCutPoint(
                        offset,
                        range.endExclusive,
                        strategy,
                        SplittingEndStrategy.RandomLine,
                        root,
                        text,
                        fastForwardNewlines
                    )
                }
            // Every candidate survived the filters, so several random-line cuts can be yielded for
            // one offset; when allRandomLineEndings() is false this yields at most one, and
            // nothing if no line qualified.
            yieldAll(lineEnds)
        }
    }
}
