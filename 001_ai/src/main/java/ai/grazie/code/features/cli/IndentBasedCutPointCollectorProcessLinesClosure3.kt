/*
 * Turns one line-start offset into a lazy sequence of cut points. When line-beginning cuts are
 * enabled it forwards the collector's line-beginning candidates, bounded by the configured
 * random-line interval maximum. When block-beginning cuts are enabled and the next line opens a
 * child scope, it adds one cut from the line start to the enclosing block end. All text,
 * configuration and scope queries go through the shared collector.
 */
package ai.grazie.code.features.cli

import ai.grazie.code.features.common.cli.completion.splitting.CutPoint
import ai.grazie.code.features.common.cli.completion.splitting.SINGLE_LINE_CUT_KEY
import ai.grazie.code.features.common.cli.completion.splitting.SPLITTING_END_STRATEGY_KEY
import ai.grazie.code.features.common.cli.completion.splitting.SUFFIX_STARTS_IN_THE_CHILD_SCOPE_KEY
import ai.grazie.code.features.common.cli.completion.splitting.SplittingEndStrategy
import ai.grazie.code.features.common.cli.completion.splitting.SplittingStrategy
import ai.grazie.code.features.common.cli.completion.splitting.advanceBackThroughLineBreaks
import ai.grazie.code.features.common.cli.completion.splitting.onTheSameLine
import ai.grazie.code.files.model.Documents
import ai.grazie.text.TextRange
import kotlin.sequences.Sequence
import kotlin.sequences.sequence

internal class IndentBasedCutPointCollectorProcessLinesClosure3(
    private val lineBeginningEnabled: Boolean,
    private val collector: IndentBasedCutPointCollector,
    private val blockBeginningEnabled: Boolean
) : (Int) -> Sequence<CutPoint> {
    /**
     * Nothing below runs until the caller iterates, and any line-beginning cuts are always yielded
     * before the block cut.
     */
    override operator fun invoke(lineBeginning: Int) = sequence {
        if (lineBeginningEnabled) {
            yieldAll(
                collector.allAvailableCuts(
                    SplittingStrategy.LineBeginning,
                    lineBeginning,
                    collector.configuration.randomLineStrategyIntervalMax
                )
            )
        }
        // A block cut is only offered when the following line opens a nested scope
        if (blockBeginningEnabled &&
            collector.nextLineStartsInTheChildScope(Documents.getCurrentLineBeginning(collector.text, lineBeginning))) {
            // A null block end means no enclosing block was found, so this line produces no block
            // cut.
            collector.findEnclosingBlockEnd(lineBeginning)?.let {
                val range = TextRange(lineBeginning, it)
                // Whitespace-only ranges are skipped, so a block cut always covers some non-blank
                // text.
                if (Documents.isNotBlank(range, collector.text)) {
                    yield(
                        CutPoint(range.start, range.endExclusive, SplittingStrategy.BlockBeginning).apply {
                            put(SPLITTING_END_STRATEGY_KEY, SplittingEndStrategy.Block)
                            put(SUFFIX_STARTS_IN_THE_CHILD_SCOPE_KEY, false)
                            // True when the start and the end, stepped back over trailing line
                            // breaks, lie on one line; e.g. a range "x = 1\n" counts as
                            // single-line because its end moves back before the newline.
                            put(
                                SINGLE_LINE_CUT_KEY,
                                onTheSameLine(start, advanceBackThroughLineBreaks(endExclusive, collector.text), collector.text)
                            )
                        }
                    )
                }
            }
        }
    }
}
