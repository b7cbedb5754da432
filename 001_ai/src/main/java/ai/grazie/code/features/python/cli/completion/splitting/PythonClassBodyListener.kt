/*
 * Listens to an ANTLR walk of a Python parse tree and records one ClassBody cut point for each
 * class whose span is not empty. The span ends where getBodyEndIndex says the class body ends. It
 * starts after the class's `__init__`, or at its first nested class or function definition when
 * there is no `__init__`. Cut points pile up in one shared list across every `enterClassdef` call.
 * A single instance therefore collects results for all classes the walker visits, and its token
 * stream must belong to the same parse.
 */
package ai.grazie.code.features.python.cli.completion.splitting

import ai.grazie.code.features.common.cli.completion.splitting.CutPoint
import ai.grazie.code.features.common.cli.completion.splitting.CutPointCollector
import ai.grazie.code.features.python.completion.PythonParser.Class_or_func_def_stmtContext
import ai.grazie.code.features.python.completion.PythonParser.ClassdefContext
import ai.grazie.code.features.python.completion.PythonParser.FuncdefContext
import ai.grazie.code.features.python.completion.PythonParser.StmtContext
import ai.grazie.code.features.python.completion.PythonParser.SuiteContext
import ai.grazie.code.features.python.completion.PythonParserBaseListener
import org.antlr.v4.runtime.CommonTokenStream
import org.antlr.v4.runtime.ParserRuleContext

class PythonClassBodyListener(
    private val tokenStream: CommonTokenStream
) : PythonParserBaseListener(), CutPointCollector {
    /**
     * Grows by at most one entry per visited class and is never cleared here.
     */
    override val cutPoints: MutableList<CutPoint> = mutableListOf()

    override fun enterClassdef(ctx: ClassdefContext?) {
        if (ctx == null) return

        // If the last child of the class is not a SuiteContext, the class adds no cut point.
        val classStatements = ctx.children.lastOrNull() as? SuiteContext ?: return

        // The `__init__`-based start wins; the first nested class or function definition is only
        // the fallback.
        val start = getStartOfFirstStatementAfterInit(classStatements, tokenStream)
            ?: getClassBodyStart(ctx)
            ?: return
        val end = getBodyEndIndex(ctx, tokenStream) ?: return

        // Only checked when JVM assertions are enabled.
        assert(start <= end) { "Cut start should be less or equal than cut end" }
        // An empty span produces no cut point.
        if (start == end) return

        cutPoints += createCutPoint(start = start, end = end, strategy = PythonGrammarBasedSplitter.Strategy.ClassBody)
    }

    private fun getClassBodyStart(ctx: ParserRuleContext): Int? {
        return ctx
            .children
            .filterIsInstance<SuiteContext>()
            .firstOrNull()
            ?.children
            ?.firstOrNull {
                // Only statements that begin with a class or function definition count, so leading
                // assignments or docstrings are skipped.
                it is StmtContext &&
                    it.children.firstOrNull() is Class_or_func_def_stmtContext
            }
            ?.let { it as? ParserRuleContext }
            ?.start
            ?.startIndex
    }

    /**
     * returns index of the first top-level statement after init;
     * if there is no statement after init, the end of the init body is returned.
     * Returns null if the class has no init.
     */
    private fun getStartOfFirstStatementAfterInit(
        classStatements: SuiteContext,
        tokenStream: CommonTokenStream
    ): Int? {
        // Searches only direct statements of the class body and takes the first `__init__`, so
        // definitions nested inside `if` blocks are not found.
        val initFunction = classStatements
            .children
            .asSequence()
            .filterIsInstance<StmtContext>()
            .mapNotNull { it.getChild(0) }
            .filterIsInstance<Class_or_func_def_stmtContext>()
            .mapNotNull { it.getChild(0) }
            .filterIsInstance<FuncdefContext>()
            .firstOrNull { it.name().NAME().text == "__init__" }
            ?: return null

        // Climbs from FuncdefContext through Class_or_func_def_stmtContext to its StmtContext.
        val initStatement = initFunction.parent?.parent
        val initStatementIndex = (initStatement?.parent as? SuiteContext)?.children?.indexOf(initStatement)!!
        // For suite children [NEWLINE, INDENT, stmt(__init__), stmt(def f), DEDENT], the init
        // index is 2, so child 3 (`def f`) gives the start. If a DEDENT or nothing follows, the
        // end of the init body is used instead.
        val nextClassStatement = classStatements.getChild(initStatementIndex + 1) as? StmtContext ?: return initFunction
            .let { getBodyEndIndex(it, tokenStream) }

        val nextStatementStart = nextClassStatement.start
        return if (nextStatementStart != null) nextStatementStart.getStartIndex(tokenStream)
        else initFunction.let { getBodyEndIndex(it, tokenStream) }
    }
}
