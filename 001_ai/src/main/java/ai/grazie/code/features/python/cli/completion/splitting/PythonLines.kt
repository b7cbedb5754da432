package ai.grazie.code.features.python.cli.completion.splitting

import ai.grazie.code.features.common.cli.completion.splitting.CutPoint
import ai.grazie.code.features.common.cli.completion.splitting.SPLITTING_END_STRATEGY_KEY
import ai.grazie.code.features.common.cli.completion.splitting.SplittingEndStrategy
import ai.grazie.code.features.common.cli.completion.splitting.SplittingStrategy
import ai.grazie.code.features.python.completion.PythonLexer
import kotlin.random.Random
import org.antlr.v4.runtime.CommonTokenStream
import org.antlr.v4.runtime.ParserRuleContext
import org.antlr.v4.runtime.Token

/**
 * A token of a line as the line strategies read it: its [type] may differ from the token's own, as a
 * docstring reads as a comment.
 */
class FixedToken(val token: Token, val type: Int = token.type) {
    /**
     * ANTLR's stopIndex is inclusive, so a one-character token has equal start and stop.
     */
    val startIndex: Int get() = token.startIndex
    val stopIndex: Int get() = token.stopIndex
}

/** The tokens of one line, in stream order. */
typealias BeginningOfLine = List<FixedToken>

/** The lines of a block, the column its statements start at, and its first token. */
class BlockInfo(val blockLines: List<BeginningOfLine>, val level: Int, val firstTokenIndex: Int, val firstToken: Token)

/**
 * Comments, indents and line breaks all count here as holding no code.
 */
private val whitespaceTokens = setOf(
    Token.EOF, PythonLexer.NEWLINE, PythonLexer.LINE_BREAK, PythonLexer.WS, PythonLexer.COMMENT,
    PythonLexer.INDENT, PythonLexer.DEDENT, PythonLexer.LINE_CONTINUATION,
)

/** Token types that hold no code: no cut begins or ends on them. */
fun getWhitespaceTokens(): Set<Int> = whitespaceTokens

/** The tokens of each line; a string standing alone as a statement (a docstring) reads as a comment. */
fun processDocstringsAndComments(lines: List<List<Token>>): List<BeginningOfLine> = lines.map { line ->
    val code = line.filter { it.type !in whitespaceTokens }
    // The string counts only when it is the line's sole code token and the line ends in NEWLINE or
    // EOF. A string with more code on its line stays a string.
    val docstring = code.singleOrNull()?.takeIf { it.type == PythonLexer.STRING && line.last().type in setOf(PythonLexer.NEWLINE, Token.EOF) }
    // Tokens are matched by identity, so only that one token is relabelled.
    line.map { if (it === docstring) FixedToken(it, PythonLexer.COMMENT) else FixedToken(it) }
}

/** The tokens after the file's last code token, up to the end of the file. */
fun getLastNewlines(tokenStream: CommonTokenStream): List<Token> =
    tokenStream.tokens.filter { it.type != Token.EOF && it.type != PythonLexer.DEDENT }.takeLastWhile { it.type in whitespaceTokens }

/** Whether a cut can fall inside [token]: a code token of two characters or more. */
fun middleTokenCutPossible(token: FixedToken): Boolean = token.type !in whitespaceTokens && token.stopIndex > token.startIndex

/** The offset where the (whitespace-trimmed) line begins. */
fun getBeginningOfLine(line: BeginningOfLine): Int? = line.firstOrNull()?.startIndex

/** A random offset inside the (whitespace-trimmed) line, after its first character. */
fun getRandomMiddleOfLine(line: BeginningOfLine, random: Random): Int? {
    // Null for a line with no tokens.
    val start = line.firstOrNull()?.startIndex ?: return null
    val end = line.last().stopIndex
    // nextInt's upper bound is exclusive, so the result is start+1..end. For start 10 and end 14
    // it is 11 to 14. A one-character line gives null.
    return if (end > start) random.nextInt(start + 1, end + 1) else null
}

/** The last code token of the line, before [before] if given, with the offset of its last character. */
fun getEndOfLine(line: BeginningOfLine, before: Int?): Pair<FixedToken, Int>? =
    line.lastOrNull { it.type !in whitespaceTokens && (before == null || it.startIndex < before) }?.let { it to it.stopIndex }

/** Whether a middle may end before [nextLine]: the file ends there, or it does not stand deeper than the block at [level]. */
fun levelFilter(nextLine: List<FixedToken>, level: Int?): Boolean =
    nextLine.isEmpty() || nextLine.first().type == Token.EOF || level == null || nextLine.first().token.charPositionInLine <= level

/** The lines of the body of [ctx], from its first statement to its end, and the column of that statement. */
fun getBlockInfo(ctx: ParserRuleContext, tokenStream: CommonTokenStream): BlockInfo? {
    val first = getBodyStart(ctx, true) ?: return null
    val last = getBodyEnd(ctx, tokenStream) ?: return null
    // A body whose end comes before its start gives no block.
    if (last.tokenIndex < first.tokenIndex) return null
    // Tokens are grouped by the line they start on, so a multi-line string belongs to its first
    // line. groupBy keeps stream order.
    val lines = processDocstringsAndComments(tokenStream.getTokens(first.tokenIndex, last.tokenIndex).groupBy { it.line }.values.toList())
    // Lines with no code are dropped. The level is the column of the first statement of the body.
    return BlockInfo(lines.filter { line -> line.any { it.type !in whitespaceTokens } }, first.charPositionInLine, first.tokenIndex, first)
}

/** A cut of a block kind: its middle ends with the block. */
fun createCutPoint(start: Int, end: Int, strategy: PythonGrammarBasedSplitter.Strategy): CutPoint =
    CutPoint(start, end, strategy.type).apply { put(SPLITTING_END_STRATEGY_KEY, SplittingEndStrategy.Block) }

/**
 * Like the block form, but the end strategy is given by the caller.
 */
fun createCutPoint(start: Int, end: Int, strategy: SplittingStrategy, endStrategy: SplittingEndStrategy): CutPoint =
    CutPoint(start, end, strategy).apply { put(SPLITTING_END_STRATEGY_KEY, endStrategy) }
