package ai.grazie.code.features.java.cli.completion.splitting

import ai.grazie.code.features.common.cli.completion.splitting.CutPoint
import ai.grazie.code.features.common.cli.completion.splitting.SINGLE_LINE_CUT_KEY
import ai.grazie.code.features.common.cli.completion.splitting.SPLITTING_END_STRATEGY_KEY
import ai.grazie.code.features.common.cli.completion.splitting.SUFFIX_STARTS_IN_THE_CHILD_SCOPE_KEY
import ai.grazie.code.features.common.cli.completion.splitting.SplittingEndStrategy
import ai.grazie.code.features.common.cli.completion.splitting.SplittingStrategy
import ai.grazie.code.features.common.cli.completion.splitting.advanceBackThroughLineBreaks
import ai.grazie.code.features.common.cli.completion.splitting.advanceThroughLineBreaksIfEnabled
import ai.grazie.code.features.common.cli.completion.splitting.onTheSameLine
import ai.grazie.code.files.model.Documents
import ai.grazie.text.TextRange
import fleet.com.jetbrains.lang.syntax.SyntaxNode

/**
 * The cut of the middle from [start] to [endExclusive] (past following line breaks with
 * [fastForwardNewlines]), marked with its end strategy, whether the suffix starts in a child scope
 * and whether it stays on one line; null where the middle would be blank.
 */
internal fun offsetsToCutPoint(
    start: Int,
    endExclusive: Int,
    strategy: SplittingStrategy,
    endStrategy: SplittingEndStrategy,
    root: SyntaxNode,
    text: String,
    fastForwardNewlines: Boolean,
): CutPoint? {
    // Fast-forwarding comes before the checks so they see the final end.
    val end = advanceThroughLineBreaksIfEnabled(endExclusive, text, fastForwardNewlines)
    // No cut where the end falls before the start or the range holds only whitespace.
    if (end < start || !Documents.isNotBlank(TextRange(start, end), text)) return null
    return CutPoint(start, end, strategy).apply {
        put(SPLITTING_END_STRATEGY_KEY, endStrategy)
        // Set after the cut is built, since it reads the cut's own offsets.
        put(SUFFIX_STARTS_IN_THE_CHILD_SCOPE_KEY, suffixStartsInTheChildScope(this, text, root))
        // The end is moved back over line breaks first, so breaks taken in by fast-forwarding do
        // not turn a one-line cut into a multi-line one.
        put(SINGLE_LINE_CUT_KEY, onTheSameLine(start, advanceBackThroughLineBreaks(end, text), text))
    }
}
