/*
 * Produces the cut points that Python completion examples are split at. The text is lexed and
 * parsed with the ANTLR Python grammar, and the parse is given up on any syntax error. Parse-tree
 * listeners chosen by strategy then collect raw cuts: a block listener and a class-body listener
 * for block beginnings, and one line listener for the line and token strategies. The end of each
 * raw cut is moved past line breaks where enabled, cuts that end up empty or blank are dropped,
 * and the rest are filtered by the configured end strategy.
 */
package ai.grazie.code.features.python.cli.completion.splitting

import ai.grazie.code.features.common.cli.completion.splitting.CutPoint
import ai.grazie.code.features.common.cli.completion.splitting.CutPointCollector
import ai.grazie.code.features.common.cli.completion.splitting.SPLITTING_END_STRATEGY_KEY
import ai.grazie.code.features.common.cli.completion.splitting.SplittingConfiguration
import ai.grazie.code.features.common.cli.completion.splitting.SplittingEndStrategy
import ai.grazie.code.features.common.cli.completion.splitting.SplittingStrategy
import ai.grazie.code.features.common.cli.completion.splitting.TextSplitter
import ai.grazie.code.features.common.cli.completion.splitting.advanceThroughLineBreaksIfEnabled
import ai.grazie.code.features.python.completion.PythonLexer
import ai.grazie.code.features.python.completion.PythonParser
import ai.grazie.code.features.python.completion.PythonParserBaseListener
import ai.grazie.code.files.model.Documents
import ai.grazie.text.TextRange
import kotlin.random.Random
import org.antlr.v4.runtime.ANTLRInputStream
import org.antlr.v4.runtime.BaseErrorListener
import org.antlr.v4.runtime.CommonTokenStream
import org.antlr.v4.runtime.RecognitionException
import org.antlr.v4.runtime.Recognizer
import org.antlr.v4.runtime.tree.ParseTreeWalker

/**
 * These are the four strategies this splitter handles; createCuts gives no cuts for any other
 * strategy.
 */
fun pythonSplittingStrategies(): Set<SplittingStrategy> = setOf(
    SplittingStrategy.BlockBeginning,
    SplittingStrategy.LineBeginning,
    SplittingStrategy.MiddleOfLine,
    SplittingStrategy.MiddleOfToken,
)

/**
 * Splits Python through the project's ANTLR grammar: block-beginning cuts take the body of each
 * definition and compound statement, and the members of each class after its `__init__`
 * ([Strategy.ClassBody]); the line strategies cut lines and tokens. A file that does not parse gives no cuts.
 */
class PythonGrammarBasedSplitter : TextSplitter {
    /** The kinds of block cuts, and the splitting strategy their splits are named by. */
    enum class Strategy(val type: SplittingStrategy) {
        /**
         * Both kinds report BlockBeginning, so a split's strategy alone does not tell a block cut
         * from a class-body cut.
         */
        Block(SplittingStrategy.BlockBeginning),
        ClassBody(SplittingStrategy.BlockBeginning),
    }

    // Calls createCuts once per configured strategy, which reparses the text each time. A cut is
    // kept when it has no end-strategy tag or its tag is allowed with the configured end strategy.
    override fun createAllCuts(text: String, configuration: SplittingConfiguration.File): List<CutPoint> =
        configuration.strategies.flatMap {
            createCuts(text, it, configuration.fastForwardNewlines, configuration.random, configuration.randomLineStrategyIntervalMax, configuration.endStrategy)
        }.filter { it[SPLITTING_END_STRATEGY_KEY]?.isAllowedWith(configuration.endStrategy) ?: true }

    // Only the line listener receives splitsPerFile, so block cuts are not limited by it.
    fun createCuts(
        text: String,
        strategy: SplittingStrategy,
        fastForwardNewlines: Boolean,
        random: Random,
        randomLineStrategyIntervalMax: Int,
        endStrategy: SplittingEndStrategy = SplittingEndStrategy.All,
        splitsPerFile: Int = Int.MAX_VALUE,
    ): List<CutPoint> {
        // Builds a fresh lexer, token stream and parser on every call; the listeners read token
        // offsets from this same stream.
        val tokenStream = CommonTokenStream(PythonLexer(ANTLRInputStream(text)))
        val parser = PythonParser(tokenStream)
        var errors = 0
        // Removing the default console listener means errors are only counted. Any error, even one
        // the parser recovers from, makes the whole file give no cuts.
        parser.removeErrorListeners()
        parser.addErrorListener(object : BaseErrorListener() {
            override fun syntaxError(recognizer: Recognizer<*, *>?, symbol: Any?, line: Int, position: Int, message: String?, e: RecognitionException?) {
                errors++
            }
        })
        // The listener increments errors during this call, so errors can be checked only after
        // file_input returns.
        val tree = parser.file_input()
        if (errors > 0) return emptyList()
        val collectors: List<PythonParserBaseListener> = when (strategy) {
            SplittingStrategy.BlockBeginning -> listOf(PythonBlockListener(tokenStream), PythonClassBodyListener(tokenStream))
            SplittingStrategy.LineBeginning, SplittingStrategy.MiddleOfLine, SplittingStrategy.MiddleOfToken ->
                listOf(PythonFastLineStrategiesListener(tokenStream, endStrategy, random, splitsPerFile, strategy, randomLineStrategyIntervalMax))
            else -> emptyList()
        }
        // Each listener is walked over the tree separately and fills its own list.
        collectors.forEach { ParseTreeWalker.DEFAULT.walk(it, tree) }
        // The cast holds because every listener chosen above also implements CutPointCollector.
        return collectors.flatMap { (it as CutPointCollector).cutPoints }.mapNotNull { cut ->
            val end = advanceThroughLineBreaksIfEnabled(cut.endExclusive, text, fastForwardNewlines)
            // An end at or before the start, or text that is blank, drops the cut. When the end
            // has moved, a new CutPoint is built, and only the end-strategy tag is carried over
            // explicitly from the old cut.
            if (end <= cut.start || !Documents.isNotBlank(TextRange(cut.start, end), text)) null
            else if (end == cut.endExclusive) cut
            else CutPoint(cut.start, end, cut.type, cut.postprocessing).apply { cut[SPLITTING_END_STRATEGY_KEY]?.let { put(SPLITTING_END_STRATEGY_KEY, it) } }
        }
    }
}

/** Cuts the body of each definition and compound statement, from its first statement to its end. */
class PythonBlockListener(private val tokenStream: CommonTokenStream) : PythonParserBaseListener(), CutPointCollector {
    /**
     * Filled during the tree walk and read by createCuts afterwards.
     */
    override val cutPoints: MutableList<CutPoint> = mutableListOf()

    /**
     * Functions, classes, and if, while, for, try and with statements each give a Block cut
     * through cutBody. Nested ones give cuts of their own, since the walker enters every nested
     * node.
     */
    override fun enterFuncdef(ctx: PythonParser.FuncdefContext?) = ctx.cutBody(tokenStream, cutPoints, PythonGrammarBasedSplitter.Strategy.Block)
    override fun enterClassdef(ctx: PythonParser.ClassdefContext?) = ctx.cutBody(tokenStream, cutPoints, PythonGrammarBasedSplitter.Strategy.Block)
    override fun enterIf_stmt(ctx: PythonParser.If_stmtContext?) = ctx.cutBody(tokenStream, cutPoints, PythonGrammarBasedSplitter.Strategy.Block)
    override fun enterWhile_stmt(ctx: PythonParser.While_stmtContext?) = ctx.cutBody(tokenStream, cutPoints, PythonGrammarBasedSplitter.Strategy.Block)
    override fun enterFor_stmt(ctx: PythonParser.For_stmtContext?) = ctx.cutBody(tokenStream, cutPoints, PythonGrammarBasedSplitter.Strategy.Block)
    override fun enterTry_stmt(ctx: PythonParser.Try_stmtContext?) = ctx.cutBody(tokenStream, cutPoints, PythonGrammarBasedSplitter.Strategy.Block)
    override fun enterWith_stmt(ctx: PythonParser.With_stmtContext?) = ctx.cutBody(tokenStream, cutPoints, PythonGrammarBasedSplitter.Strategy.Block)
}
