/*
 * Finds the character offsets where the body of a Python block starts and ends, working from an
 * ANTLR parse tree and its token stream, and records them as cut points. The start comes from the
 * first statement in the block's suite. The end comes from picking the context that holds the last
 * suite, then its last statement, then the token just before that statement's closing newline.
 * Both offsets are sums of the text lengths of earlier tokens, so they match source positions only
 * when every token's text is in the stream.
 */
package ai.grazie.code.features.python.cli.completion.splitting

import ai.grazie.code.features.common.cli.completion.splitting.CutPoint
import ai.grazie.code.features.python.completion.PythonParser
import org.antlr.v4.runtime.CommonTokenStream
import org.antlr.v4.runtime.ParserRuleContext
import org.antlr.v4.runtime.Token
import kotlin.math.min

/**
 * Returns null when either boundary is missing; the end offset points just past the body's final
 * token.
 */
internal fun PythonParser.Compound_stmtContext.cutBody(tokenStream: CommonTokenStream): Pair<Int, Int>? {
    val start = getBodyStartIndex(tokenStream) ?: return null
    val end = getBodyEndIndex(this, tokenStream) ?: return null
    return start to end
}

internal val PythonParser.FuncdefContext.isInit: Boolean
    get() {
        // Throws if the definition has no NameContext child.
        val functionName = this.children.filterIsInstance<PythonParser.NameContext>().first()
        return functionName.text == "__init__"
    }

internal fun ParserRuleContext?.cutBody(tokenStream: CommonTokenStream, cutPoints: MutableList<CutPoint>, strategy: PythonGrammarBasedSplitter.Strategy) {
    // A null receiver is a no-op, so callers can pass optional children without checking them
    // first.
    if (this == null) return

    val start = getBodyStartIndex(tokenStream) ?: return
    val end = getBodyEndIndex(this, tokenStream) ?: return
    cutPoints += createCutPoint(start, end, strategy)
}

// First statement of the suite; docstrings are skipped unless includeDocstrings is set
fun getBodyStart(ctx: ParserRuleContext, includeDocstrings: Boolean = false): Token? {
    val context = ctx.children.filterIsInstance<PythonParser.SuiteContext>().firstOrNull() ?: return null
    val tree = context.children?.find {
        it is PythonParser.Simple_stmtContext ||
                it is PythonParser.StmtContext && (!it.isDocstring() || includeDocstrings)
    }
    val bodyStart = (tree as? ParserRuleContext)?.start
    return bodyStart
}

// A string-literal statement directly inside a class or function body
private fun PythonParser.StmtContext.isDocstring(): Boolean =
    this.start.type == 83 && (this.parent.parent is PythonParser.ClassdefContext || this.parent.parent is PythonParser.FuncdefContext)

internal fun Token.getStartIndex(tokenStream: CommonTokenStream): Int {
    // The offset is the combined text length of every token before this one.
    val tokens = tokenStream.getTokens(0, this.tokenIndex - 1)
    return tokens.sumOf { it.text.length }
}

internal fun ParserRuleContext.getBodyStartIndex(tokenStream: CommonTokenStream): Int? {
    val bodyStartToken = getBodyStart(this, false) ?: return null
    return bodyStartToken.getStartIndex(tokenStream)
}

// Token right before the first newline after the last significant token of the statement
fun getBodyEnd(lastStatement: ParserRuleContext, tokenStream: CommonTokenStream): Token? {
    // Scans only the tokens of the last statement, so the result never goes past it.
    val tokens: List<Token>? = tokenStream.getTokens(lastStatement.start.tokenIndex, lastStatement.stop.tokenIndex)
    val lastNonCommentToken = tokens?.last {
        it.type != 98 && it.type != 3 && it.type != 2 && it.type != 100 && it.type != 99
    } ?: return null
    // Runs from the last significant token to the statement's stop, where the trailing newline and
    // comments sit.
    val endingTokens = tokenStream.getTokens(lastNonCommentToken.tokenIndex, lastStatement.stop.tokenIndex)!!
    // With no newline in range it falls back to the range's last token, and still returns the
    // token before it.
    val firstNewline = endingTokens.firstOrNull { it.type == 98 } ?: endingTokens.lastOrNull() ?: return null
    return tokenStream[firstNewline.tokenIndex - 1]
}

fun getBodyEndIndex(ctx: ParserRuleContext, tokenStream: CommonTokenStream): Int? {
    val lastStatementCtx = when (ctx) {
        is PythonParser.Elif_clauseContext -> {
            // An elif's body end reaches through a sibling else clause if there is one, otherwise
            // through the elif's own last child.
            val elseClause = ((ctx.parent as? ParserRuleContext)?.children?.filterIsInstance<PythonParser.Else_clauseContext>())?.firstOrNull()
            elseClause ?: ctx.children.lastOrNull() as? ParserRuleContext ?: return null
        }
        is PythonParser.Try_stmtContext, is PythonParser.If_stmtContext, is PythonParser.While_stmtContext -> {
            (ctx.children.lastOrNull() as? ParserRuleContext) ?: return null
        }
        else -> ctx
    }
    val context2 = lastStatementCtx as? PythonParser.SuiteContext ?: (lastStatementCtx.children.lastOrNull() as? PythonParser.SuiteContext)
    // Falls back to the chosen context itself when it has no suite.
    val lastStatement = context2?.let { st ->
        st.children.lastOrNull { it is PythonParser.StmtContext || it is PythonParser.Simple_stmtContext } as? ParserRuleContext
    } ?: lastStatementCtx
    val endToken = getBodyEnd(lastStatement, tokenStream) ?: return null
    val tokens = tokenStream.tokens
    // The cap at size minus one keeps the stream's final token out of the sum.
    return tokens.take(min(tokenStream.size() - 1, endToken.tokenIndex + 1)).sumOf { it.text.length }
}
