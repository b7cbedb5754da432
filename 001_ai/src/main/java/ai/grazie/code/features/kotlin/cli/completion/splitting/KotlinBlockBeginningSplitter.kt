/*
 * Produces completion cut points that begin at the start of a block body in a Kotlin syntax tree.
 * For each node passed to processNode, the matching construct is located and its inner blocks are
 * turned into start and end offsets in text. Offsets come from findBlockStart and
 * findBlockEndExclusive, and offsetsToCutPoint turns each pair into a CutPoint tagged with the
 * block-beginning strategy. Where a construct has several blocks, each block start is paired with
 * the end of the last one, so later blocks stay in the suffix. The tree root is captured on the
 * first processed node and reused for every later cut.
 */
package ai.grazie.code.features.kotlin.cli.completion.splitting

import ai.grazie.code.features.common.cli.completion.splitting.CutPoint
import ai.grazie.code.features.common.cli.completion.splitting.SPLITTING_END_STRATEGY_KEY
import ai.grazie.code.features.common.cli.completion.splitting.SINGLE_LINE_CUT_KEY
import ai.grazie.code.features.common.cli.completion.splitting.SUFFIX_STARTS_IN_THE_CHILD_SCOPE_KEY
import ai.grazie.code.features.common.cli.completion.splitting.SplittingEndStrategy
import ai.grazie.code.features.common.cli.completion.splitting.SplittingStrategy
import ai.grazie.code.features.common.cli.completion.splitting.advanceBackThroughLineBreaks
import ai.grazie.code.features.common.cli.completion.splitting.advanceThroughLineBreaksIfEnabled
import ai.grazie.code.features.common.cli.completion.splitting.onTheSameLine
import ai.grazie.code.files.model.Documents
import ai.grazie.code.insight.psi.elementTypeIn
import ai.grazie.code.insight.psi.findRoot
import ai.grazie.code.insight.psi.getEndOffsetAsInt
import ai.grazie.code.insight.psi.getStartOffsetAsInt

import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.children
import fleet.com.jetbrains.lang.syntax.descendants
import fleet.com.jetbrains.lang.syntax.findFirstChild
import fleet.com.jetbrains.lang.syntax.findLastChild
import fleet.org.jetbrains.kotlin.KtNodeTypes.BLOCK
import fleet.org.jetbrains.kotlin.KtNodeTypes.BODY
import fleet.org.jetbrains.kotlin.KtNodeTypes.CLASS
import fleet.org.jetbrains.kotlin.KtNodeTypes.CLASS_BODY
import fleet.org.jetbrains.kotlin.KtNodeTypes.DO_WHILE
import fleet.org.jetbrains.kotlin.KtNodeTypes.ELSE
import fleet.org.jetbrains.kotlin.KtNodeTypes.FINALLY
import fleet.org.jetbrains.kotlin.KtNodeTypes.FOR
import fleet.org.jetbrains.kotlin.KtNodeTypes.FUN
import fleet.org.jetbrains.kotlin.KtNodeTypes.FUNCTION_LITERAL
import fleet.org.jetbrains.kotlin.KtNodeTypes.IF
import fleet.org.jetbrains.kotlin.KtNodeTypes.LAMBDA_EXPRESSION
import fleet.org.jetbrains.kotlin.KtNodeTypes.OBJECT_DECLARATION
import fleet.org.jetbrains.kotlin.KtNodeTypes.PROPERTY
import fleet.org.jetbrains.kotlin.KtNodeTypes.PROPERTY_ACCESSOR
import fleet.org.jetbrains.kotlin.KtNodeTypes.TRY
import fleet.org.jetbrains.kotlin.KtNodeTypes.VALUE_PARAMETER_LIST
import fleet.org.jetbrains.kotlin.KtNodeTypes.WHEN
import fleet.org.jetbrains.kotlin.KtNodeTypes.WHEN_ENTRY
import fleet.org.jetbrains.kotlin.KtNodeTypes.WHILE
import fleet.org.jetbrains.kotlin.lexer.KtTokens.COMMENTS
import fleet.org.jetbrains.kotlin.lexer.KtTokens.LBRACE
import fleet.org.jetbrains.kotlin.lexer.KtTokens.RBRACE
import fleet.org.jetbrains.kotlin.lexer.KtTokens.WHITE_SPACE

import kotlin.random.Random

/**
 * Splits in the beginning of a block.
 */
internal class KotlinBlockBeginningSplitter(
    text: String,
    random: Random,
    fastForwardNewlines: Boolean
) : KotlinSubSplitter(text, random, fastForwardNewlines, SplittingEndStrategy.Block, -1) {
    /**
     * Set from the first node passed to processNode and never replaced afterwards. Every cut built
     * here reads it, so no cut-building helper may run before processNode has been called once.
     */
    private lateinit var root: SyntaxNode

    /**
     * Node types not listed yield an empty list. Single-block constructs yield at most one cut,
     * because a missing body turns into null and listOfNotNull drops it.
     */
    override fun processNode(node: SyntaxNode): List<CutPoint> {
        if (!::root.isInitialized) {
            root = node.findRoot()
        }

        return when (node.type) {
            CLASS, OBJECT_DECLARATION -> listOfNotNull(createCutsForClass(node, text))
            FUN -> listOfNotNull(createCutsForFunction(node, text))
            FOR, WHILE -> listOfNotNull(createCutsForLoop(node, text))
            DO_WHILE -> listOfNotNull(createCutsForDoWhile(node, text))
            IF -> createCutsForIf(node, text)
            WHEN -> createCutsForWhen(node, text)
            TRY -> createCutsForTry(node, text)
            LAMBDA_EXPRESSION -> createCutsForLambda(node, text)
            PROPERTY -> createCutsForProperty(node, text)
            else -> emptyList()
        }
    }

    private fun createCutsForClass(node: SyntaxNode, text: String): CutPoint? {
        require(node.type == CLASS || node.type == OBJECT_DECLARATION)

        // The cut covers the body contents, from the first non-brace element to the last; a
        // declaration without a body yields no cut.
        val body = node.findFirstChild(CLASS_BODY) ?: return null
        return blockToCutPoint(body, text)
    }

    private fun createCutsForFunction(node: SyntaxNode, text: String): CutPoint? {
        require(node.type == FUN)

        val body = node.findFirstChild(BLOCK) ?: return null
        return blockToCutPoint(body, text)
    }

    private fun createCutsForLoop(node: SyntaxNode, text: String): CutPoint? {
        require(node.type == FOR || node.type == WHILE)

        // A loop body is wrapped in BODY, and a braceless body has no BLOCK child, so such a loop
        // yields no cut.
        val body = node.findFirstChild(BODY) ?: return null
        val block = body.findFirstChild(BLOCK) ?: return null
        return blockToCutPoint(block, text)
    }

    private fun createCutsForDoWhile(node: SyntaxNode, text: String): CutPoint? {
        require(node.type == DO_WHILE)

        val body = node.findFirstChild(BODY) ?: return null
        val block = body.findFirstChild(BLOCK) ?: return null
        // Only the start and type are taken from the block cut. The end is moved to the line end
        // reported for the loop's end offset, so the trailing while condition falls inside the cut
        // rather than after it.
        val blockCutPoint = blockToCutPoint(block, text) ?: return null
        val cutPoint = CutPoint(
            blockCutPoint.start,
            Documents.getCurrentLineEndExclusive(text, node.getEndOffsetAsInt(), fastForwardNewlines)
                .advanceThroughLineBreaksIfEnabled(text, fastForwardNewlines),
            blockCutPoint.type
        ).apply {
            put(SPLITTING_END_STRATEGY_KEY, SplittingEndStrategy.Block)
            put(SUFFIX_STARTS_IN_THE_CHILD_SCOPE_KEY, suffixStartsInTheChildScope(this, text, root))
            // The end is stepped back over line breaks first, because advancing through them above
            // could place it on a later line and mark a one-line loop as multi-line.
            put(SINGLE_LINE_CUT_KEY, onTheSameLine(start, endExclusive.advanceBackThroughLineBreaks(text), text))
        }
        return cutPoint
    }

    private fun createCutsForIf(node: SyntaxNode, text: String): List<CutPoint> {
        require(node.type == IF)

        // exclude else, which is inside of if for match
        if (node.parent()?.type == ELSE) return emptyList()

        // If any mapped entry is null, blocksToCutPoints returns no cuts at all. Otherwise the
        // last mapped node supplies the end that every cut for this if shares.
        val blocks = node.descendants()
            .filter(KotlinBlockBeginningSplitterCreateCutsForIfBlocksClosure)
            .map(KotlinBlockBeginningSplitterCreateCutsForIfBlocksClosure2)
            .toList()
        return blocksToCutPoints(blocks, text)
    }

    private fun createCutsForWhen(node: SyntaxNode, text: String): List<CutPoint> {
        require(node.type == WHEN)

        val blocks = node.children()
            .filter(KotlinBlockBeginningSplitterCreateCutsForWhenBlocksClosure)
            .map(KotlinBlockBeginningSplitterCreateCutsForWhenBlocksClosure2)
            .toList()
        // A null entry falls back to one cut over the whole when, from its first entry to the end
        // of its last. Otherwise each mapped node starts a cut, and the when node is appended last
        // so that every cut ends after the final entry.
        return if (blocks.contains(null)) {
            listOfNotNull(blockToCutPoint(node, text))
        } else {
            blocksToCutPoints(blocks + node, text)
        }
    }

    private fun createCutsForTry(node: SyntaxNode, text: String): List<CutPoint> {
        require(node.type == TRY)

        // Order matters here: the first BLOCK child comes first and the finally block last, so
        // every cut ends where the last block ends. Any selected child lacking a BLOCK adds a
        // null, which removes all cuts for this try.
        val blocks = buildList {
            add(node.findFirstChild(BLOCK))
            val catches = node.children().filter(KotlinBlockBeginningSplitterCreateCutsForTryBlocksCatchesClosure1x1).toList()
            if (catches.isNotEmpty()) {
                addAll(catches.map { it.findFirstChild(BLOCK) })
            }
            val finally = node.findFirstChild(FINALLY)
            if (finally != null) {
                add(finally.findFirstChild(BLOCK))
            }
        }
        return blocksToCutPoints(blocks, text)
    }

    private fun createCutsForLambda(node: SyntaxNode, text: String): List<CutPoint> {
        require(node.type == LAMBDA_EXPRESSION)

        val literal = node.findFirstChild(FUNCTION_LITERAL) ?: return emptyList()
        val parameters = literal.findFirstChild(VALUE_PARAMETER_LIST)
        val body = literal.findFirstChild(BLOCK) ?: return emptyList()
        // With a parameter list there are two cuts, one starting at the parameters and one at the
        // first body statement. Both end at the body's last element, and without parameters only
        // the body cut is made.
        return blocksToCutPoints(listOfNotNull(parameters, body), text)
    }

    private fun createCutsForProperty(node: SyntaxNode, text: String): List<CutPoint> {
        require(node.type == PROPERTY)

        val blocks = node.children()
            .filter(KotlinBlockBeginningSplitterCreateCutsForPropertyBlocksClosure)
            .map(KotlinBlockBeginningSplitterCreateCutsForPropertyBlocksClosure2)
            .toList()
        // When mapping gave a null, a property spanning more than one line still gets one cut from
        // its first accessor to the end of its last, while a one-line property gets none.
        // rBraceCheck is false in both branches here, unlike for every other construct.
        return if (blocks.contains(null)) {
            if (!onTheSameLine(node.getStartOffsetAsInt(), node.getEndOffsetAsInt(), text)) {
                listOfNotNull(blockToCutPoint(node, text, rBraceCheck = false))
            } else emptyList()
        } else {
            blocksToCutPoints(blocks + node, text, rBraceCheck = false)
        }
    }

    /**
     * Returns null when no content start or end is found, for example when a body holds only
     * braces, whitespace and comments. rBraceCheck is passed on to offsetsToCutPoint unchanged.
     */
    private fun blockToCutPoint(body: SyntaxNode, text: String, rBraceCheck: Boolean = true): CutPoint? {
        val start = findBlockStart(body) ?: return null
        val endExclusive = findBlockEndExclusive(body) ?: return null
        return offsetsToCutPoint(
            start, endExclusive, SplittingStrategy.BlockBeginning, SplittingEndStrategy.Block, root,
            text, random, fastForwardNewlines, rBraceCheck
        )
    }

    private fun blocksToCutPoints(
        blocks: List<SyntaxNode?>,
        text: String,
        rBraceCheck: Boolean = true
    ): List<CutPoint> {
        // The null check must come before last() so the !! below cannot fail. For example, blocks
        // a, b, c give the cuts a.start→c.end, b.start→c.end and c.start→c.end, and any pair
        // lacking a start or end is dropped.
        if (blocks.contains(null) || blocks.isEmpty()) return emptyList()
        val lastBlock = blocks.last()!!
        return blocks.mapNotNull { blocksToCutPoint(it!!, lastBlock, text, rBraceCheck) }
    }

    private fun blocksToCutPoint(
        first: SyntaxNode,
        second: SyntaxNode,
        text: String,
        rBraceCheck: Boolean
    ): CutPoint? {
        val start = findBlockStart(first) ?: return null
        val endExclusive = findBlockEndExclusive(second) ?: return null
        return offsetsToCutPoint(
            start, endExclusive, SplittingStrategy.BlockBeginning, SplittingEndStrategy.Block, root,
            text, random, fastForwardNewlines, rBraceCheck
        )
    }

    /**
     * Any type outside the required list throws. For BLOCK and CLASS_BODY, the start is the first
     * child that is not the opening brace, whitespace or a comment, further refined by
     * advanceCommentsAtBlockStart.
     */
    private fun findBlockStart(body: SyntaxNode): Int? {
        require(body.type == BLOCK || body.type == CLASS_BODY || body.type == WHEN || body.type == PROPERTY || body.type == VALUE_PARAMETER_LIST)

        return when (body.type) {
            WHEN -> body.findFirstChild(WHEN_ENTRY)?.getStartOffsetAsInt()
            PROPERTY -> body.findFirstChild(PROPERTY_ACCESSOR)?.getStartOffsetAsInt()
            VALUE_PARAMETER_LIST -> body.getStartOffsetAsInt()
            else -> advanceCommentsAtBlockStart(
                body.children().firstOrNull { it.type != LBRACE && it.type != WHITE_SPACE && !it.elementTypeIn(COMMENTS) }
            )?.getStartOffsetAsInt()
        }
    }

    // Descends through first children; once a comment leads the children, skips to the first
    // child that is neither whitespace nor a comment. Without a leading comment the start is kept.
    private fun advanceCommentsAtBlockStart(blockStart: SyntaxNode?): SyntaxNode? {
        var current = blockStart
        while (current != null) {
            val children = current.children()
            // For example, if the first statement's own first child is a comment, the result
            // becomes that comment's first sibling that is neither whitespace nor a comment. If no
            // such sibling exists, null is returned and the block yields no cut.
            if (children.firstOrNull().elementTypeIn(COMMENTS)) {
                return children.firstOrNull { it.type != WHITE_SPACE && !it.elementTypeIn(COMMENTS) }
            }
            current = children.firstOrNull()
        }
        return blockStart
    }

    /**
     * Any type other than BLOCK, CLASS_BODY, WHEN, PROPERTY or DO_WHILE fails the require and
     * throws.
     */
    private fun findBlockEndExclusive(body: SyntaxNode): Int? {
        require(
            body.type == BLOCK ||
                body.type == CLASS_BODY ||
                body.type == WHEN ||
                body.type == PROPERTY ||
                body.type == DO_WHILE
        )

        // Only trailing closing braces and whitespace are dropped, so a trailing comment counts as
        // content. For children LBRACE, WS, CALL, WS, RBRACE the end is the end of CALL, and for a
        // WHEN node it is the end of its last entry.
        return when (body.type) {
            PROPERTY -> body.findLastChild(PROPERTY_ACCESSOR)?.getEndOffsetAsInt()
            DO_WHILE -> body.getEndOffsetAsInt()
            else -> body.children().toList()
                .dropLastWhile { it.type == RBRACE || it.type == WHITE_SPACE }.lastOrNull()?.getEndOffsetAsInt()
        }
    }
}
