/*
 * Walks a Python parse tree to pick random cut points, each pairing a start offset with an end
 * offset in the file. Entering the file rule caches the file's lines, a whole-file block and the
 * trailing tokens. Entering function, class, loop, if, try and with statements maps each body
 * token index to its statement context. Exiting the file rule, once that map is complete, chooses
 * starts by the begin strategy and ends by the end strategy, and appends them to cutPoints until
 * splitsPerFile is reached. The exit step depends on state set by the enter callbacks, so the
 * listener must be driven by a normal tree walk.
 */
package ai.grazie.code.features.python.cli.completion.splitting

import ai.grazie.code.features.common.cli.completion.splitting.CutPoint
import ai.grazie.code.features.common.cli.completion.splitting.CutPointCollector
import ai.grazie.code.features.common.cli.completion.splitting.SplittingEndStrategy
import ai.grazie.code.features.common.cli.completion.splitting.SplittingStrategy
import ai.grazie.code.features.python.completion.PythonParser
import ai.grazie.code.features.python.completion.PythonParserBaseListener
import kotlin.random.Random
import org.antlr.v4.runtime.CommonTokenStream
import org.antlr.v4.runtime.ParserRuleContext
import org.antlr.v4.runtime.Token

/**
 * Collects `LineBeginning`, `MiddleOfLine` or `MiddleOfToken` cut points based on the parsed Python tree.
 */
class PythonFastLineStrategiesListener(
    private val tokenStream: CommonTokenStream,
    private var endStrategy: SplittingEndStrategy = SplittingEndStrategy.All,
    private val random: Random,
    private val splitsPerFile: Int,
    private val beginStrategy: SplittingStrategy,
    private val randomLineStrategyIntervalMax: Int,
) : PythonParserBaseListener(), CutPointCollector {
    /**
     * Filled only from exitFile_input; both size checks in addCuts keep it at or below
     * splitsPerFile.
     */
    override val cutPoints: MutableList<CutPoint> = mutableListOf()
    /**
     * Enter callbacks fire outer before inner, so a nested statement overwrites its parent's
     * entries and each token ends up mapped to the innermost tracked block around it.
     */
    private val tokenIndexToContext: MutableMap<Int, ParserRuleContext> = mutableMapOf()
    // internal state that's being cached by the listener
    var fullFileLines: List<BeginningOfLine> = listOf()
    /**
     * Fallback context for lines whose last token is outside every tracked statement body.
     */
    private var fileInputContext: PythonParser.File_inputContext? = null
    /**
     * Stays null when the token stream is empty, so the file level then contributes no random-line
     * ends.
     */
    private var fullFileBlockInfo: BlockInfo? = null
    /**
     * Used by getBlockRandomLineEnds as the line that follows a block's last line.
     */
    private var lastNewlines: List<Token> = emptyList()

    override fun enterFile_input(ctx: PythonParser.File_inputContext?) {
        if (ctx == null) {
            return
        }
        // groupBy keeps keys in order of first appearance, so the groups follow file order and
        // each holds the tokens sharing one line number.
        val lineNumToLine = tokenStream.tokens.groupBy { it.line }
        fullFileLines = processDocstringsAndComments(lineNumToLine.values.toList())
        // Keeps only lines with at least one non-whitespace token; these become the level-0 lines
        // of the whole-file block.
        val nonEmptyLines = fullFileLines.filter { v -> v.any { !getWhitespaceTokens().contains(it.type) } }
        fileInputContext = ctx
        lastNewlines = getLastNewlines(tokenStream)
        tokenStream.tokens.firstOrNull()?.let {
            fullFileBlockInfo = BlockInfo(
                blockLines = nonEmptyLines,
                level = 0,
                firstTokenIndex = it.tokenIndex,
                firstToken = tokenStream.tokens.firstOrNull() ?: return
            )
        }
    }

    override fun exitFile_input(ctx: PythonParser.File_inputContext?) {
        if (ctx == null) {
            return
        }
        // having at least all the blocks added to the tokenIndex to context map, we can add the cuts
        when (beginStrategy) {
            // Both line strategies share one path; any other begin strategy adds no cuts.
            SplittingStrategy.LineBeginning, SplittingStrategy.MiddleOfLine -> addLineBeginningOrLineMiddleCuts()
            SplittingStrategy.MiddleOfToken -> addTokenMiddleCuts()
            else -> {}
        }
    }

    private fun updateContextInfo(ctx: ParserRuleContext?) {
        if (ctx == null) {
            return
        }
        // If the body start or end cannot be found, nothing is recorded and those tokens fall back
        // to an outer context.
        val bodyStart = getBodyStart(ctx, true)?.tokenIndex ?: return
        val bodyEnd = getBodyEnd(ctx, tokenStream)?.tokenIndex ?: return
        // getTokens takes an inclusive range, so the end token is mapped as well.
        tokenStream.getTokens(bodyStart, bodyEnd).forEach {
            tokenIndexToContext[it.tokenIndex] = ctx
        }
    }

    override fun enterFuncdef(ctx: PythonParser.FuncdefContext?) = updateContextInfo(ctx)

    override fun enterClassdef(ctx: PythonParser.ClassdefContext?) = updateContextInfo(ctx)

    override fun enterFor_stmt(ctx: PythonParser.For_stmtContext?) = updateContextInfo(ctx)

    override fun enterIf_stmt(ctx: PythonParser.If_stmtContext?) = updateContextInfo(ctx)

    override fun enterTry_stmt(ctx: PythonParser.Try_stmtContext?) = updateContextInfo(ctx)

    override fun enterWhile_stmt(ctx: PythonParser.While_stmtContext?) = updateContextInfo(ctx)

    override fun enterWith_stmt(ctx: PythonParser.With_stmtContext?) = updateContextInfo(ctx)

    private fun addTokenMiddleCuts() {
        val getStartToken: (BeginningOfLine, FixedToken) -> Int? = { _, token: FixedToken ->
            if (middleTokenCutPossible(token)) {
                // Example: startIndex 10 and stopIndex 13 give nextInt(1, 4), which is 1 to 3, so
                // the start lands on offset 11, 12 or 13 and never on 10.
                val nodeStart = token.startIndex
                //@formatter:off - to avoid cumbersome comments
                nodeStart +                                            // node start index
                    random.nextInt(1, token.stopIndex - nodeStart + 1) // random shift so that cut is never at the beginning
                //@formatter:on
            } else {
                // A null start makes addCuts skip this element.
                null
            }
        }

        // we need mapIndexed to retain line numbers
        val getShuffledIndexes: () -> Sequence<Pair<BeginningOfLine, FixedToken>> = {
            fullFileLines.asSequence().mapIndexed(PythonFastLineStrategiesListenerAddTokenMiddleCutsGetShuffledIndexesAllTokensClosure1x1).flatten()
                .map(PythonFastLineStrategiesListenerAddTokenMiddleCutsGetShuffledIndexesClosure1x1(this)).shuffled(random)
        }

        addCuts(getShuffledIndexes, getStartToken)
    }

    private fun addLineBeginningOrLineMiddleCuts() {
        // The token half of the pair is ignored here; whitespace tokens at both ends are dropped
        // before the start is picked.
        val getStartToken: (BeginningOfLine, FixedToken) -> Int? = { line: BeginningOfLine, _ ->
            val cleanAllLine = line.dropWhile { getWhitespaceTokens().contains(it.type) }.dropLastWhile { getWhitespaceTokens().contains(it.type) }
            when (beginStrategy) {
                SplittingStrategy.LineBeginning -> getBeginningOfLine(cleanAllLine)
                SplittingStrategy.MiddleOfLine -> getRandomMiddleOfLine(cleanAllLine, random)
                else -> null
            }
        }

        // Lines are shuffled before filtering, so which lines receive cuts depends only on the
        // seeded random.
        val getShuffledIndexes = {
            fullFileLines.asSequence().shuffled(random)
                .filter(PythonFastLineStrategiesListenerAddLineBeginningOrLineMiddleCutsGetShuffledIndexesClosure1x1)
                .map(PythonFastLineStrategiesListenerAddLineBeginningOrLineMiddleCutsGetShuffledIndexesClosure1x2)
        }

        addCuts(getShuffledIndexes, getStartToken)
    }

    private fun addCuts(
        getShuffledElements: () -> Sequence<Pair<BeginningOfLine, FixedToken>>,
        // returns the start index in the file, or null if no cut is possible
        getStartIndex: (line: BeginningOfLine, token: FixedToken) -> Int?,
    ) {
        // The limit is checked before each element, so no further elements are taken once
        // cutPoints is full.
        getShuffledElements().takeWhile { cutPoints.size < splitsPerFile }
            .forEach { (line: BeginningOfLine, token: FixedToken) ->
                val start = getStartIndex(line, token) ?: return@forEach
                val ends = mutableListOf<Int?>()
                // The context is looked up by the line's last token; null means the line lies
                // outside any tracked statement body.
                val context: ParserRuleContext? = line.lastOrNull()?.token?.tokenIndex?.let {
                    tokenIndexToContext[it]
                }
                // One start can yield several ends, and each becomes its own cut point; with All
                // there are up to three: line end, random line end, and block end when inside a
                // tracked block.
                when (endStrategy) {
                    SplittingEndStrategy.All -> {
                        ends.add(getEndCurrentLine(line))
                        // return@forEach drops the whole element, including the current-line end
                        // already collected.
                        val blockContext = context ?: fileInputContext ?: return@forEach
                        ends.add(getEndRandomLine(blockContext, token.token!!.line))
                        context?.let { ends.add(getBodyEndIndex(it, tokenStream)) }
                    }

                    SplittingEndStrategy.CurrentLine -> {
                        ends.add(getEndCurrentLine(line))
                    }

                    SplittingEndStrategy.Block -> {
                        // At top level there is no context, so Block adds no end and the element
                        // produces no cut.
                        context?.let { ends.add(getBodyEndIndex(it, tokenStream)) }
                    }

                    SplittingEndStrategy.RandomLine -> {
                        // if context is null, it means that this is outer class/global/etc scope
                        val context = context ?: fileInputContext ?: return@forEach
                        val endRl = getEndRandomLine(context, token.token!!.line)
                        ends.add(endRl)
                    }

                    else -> null
                }
                // add a cut point for every end found, as long as the limit is not reached
                ends.filterNotNull().forEach {
                    // Checked per end so that one element cannot overshoot: with splitsPerFile 5
                    // and 4 cuts stored, only the first end is added.
                    if (cutPoints.size < splitsPerFile) {
                        cutPoints.add(createCutPoint(start, it, beginStrategy, endStrategy))
                    }
                }

            }
    }

    /**
     * Only leading whitespace is dropped; the second value from getEndOfLine is an inclusive last
     * index, hence the +1.
     */
    private fun getEndCurrentLine(line: BeginningOfLine): Int? {
        val cleanBeginningLine = line.dropWhile { getWhitespaceTokens().contains(it.type) }
        val endOfLine = getEndOfLine(cleanBeginningLine, null) ?: return null
        val possibleEndIndex = endOfLine.second
        // this value is exclusive
        return possibleEndIndex + 1
    }

    /**
     * Null when no candidate line lies in range, which makes addCuts skip that end.
     */
    private fun getEndRandomLine(context: ParserRuleContext, startLine: Int): Int? {
        val allEnds = getAllEndsRandomLine(context, startLine)
        return if (allEnds.isNotEmpty())
            allEnds.random(random)
        else null
    }

    /**
     * Traverses the lines of a block and returns the possible ends of its lines:
     * for every non-blank line whose next line passes [levelFilter], the exclusive end index
     * of the line paired with the token at which the line ends.
     *
     * @param nonEmptyLines lines of the block.
     */
    private fun getBlockRandomLineEnds(
        nonEmptyLines: List<BeginningOfLine>,
        level: Int? = null,
    ): List<Pair<Int, FixedToken>> {
        val endsRL = mutableListOf<Pair<Int, FixedToken>>()
        for ((index, line) in nonEmptyLines.withIndex()) {
            val cleanBeginningLine = line.dropWhile { getWhitespaceTokens().contains(it.type) }
            val cleanAllLine = cleanBeginningLine.dropLastWhile { getWhitespaceTokens().contains(it.type) }
            if (cleanAllLine.isEmpty()) {
                continue
            }
            // For a block's last line there is no following line in the block, so the trailing
            // tokens of the whole stream stand in as the next line.
            val nextLine: List<FixedToken> =
                if (index != nonEmptyLines.size - 1) nonEmptyLines[index + 1]
                else lastNewlines.takeLastWhile {
                    // take all trailing tokens of type 98
                    it.type == 98
                }.map { FixedToken(it) }
            // Lines for which getEndOfLine finds no end are skipped.
            val (possibleEndToken, possibleEndIndex) = getEndOfLine(cleanBeginningLine, null) ?: continue
            // Only RandomLine and All collect ends here; any other end strategy returns an empty
            // list.
            when (endStrategy) {
                SplittingEndStrategy.RandomLine, SplittingEndStrategy.All -> {
                    val cleanNextLine = nextLine.dropWhile { getWhitespaceTokens().contains(it.type) }
                    // levelFilter decides from the next line and the block level whether this line
                    // may end a cut.
                    if (!levelFilter(cleanNextLine, level)) {
                        continue
                    }
                    endsRL += Pair(possibleEndIndex + 1 /* this value is exclusive */, possibleEndToken)
                }

                else -> continue
            }
        }
        return endsRL
    }

    private fun getAllEndsRandomLine(ctx: ParserRuleContext, startLine: Int): List<Int> {
        // collect line ends from the enclosing blocks, walking up to the file level
        val resultList: MutableList<Int> = mutableListOf()
        var parent: ParserRuleContext? = ctx
        // The cap is checked only before each block, and one block can add up to
        // randomLineStrategyIntervalMax ends, so the result can end up longer than the cap.
        while (resultList.size < randomLineStrategyIntervalMax && parent != null) {
            // The file level uses the ends cached at enterFile_input instead of computing block
            // info from the context.
            val info: BlockInfo? = if (parent !is PythonParser.File_inputContext) {
                getBlockInfo(parent, tokenStream)
            } else {
                fullFileBlockInfo
            }
            val endsFromCurrentBlock: List<Int>? = info?.let {
                getBlockRandomLineEnds(it.blockLines, level = it.level)
                    .filter { (_, token) ->
                        val line = token.token!!.line
                        line >= startLine + 1 && line <= startLine + randomLineStrategyIntervalMax
                    }
                    .map { it.first }.take(randomLineStrategyIntervalMax)
            }
            endsFromCurrentBlock?.let { resultList.addAll(it) }
            // Walks outward; the walk stops at the file rule or when a parent is not a rule
            // context.
            parent = if (parent !is PythonParser.File_inputContext) parent.parent as? ParserRuleContext else null
        }
        return resultList
    }

}
