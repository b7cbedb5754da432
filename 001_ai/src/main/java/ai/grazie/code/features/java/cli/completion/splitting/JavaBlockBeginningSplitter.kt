/*
 * Turns Java syntax nodes that own braced bodies into "block beginning" cut points. These owners
 * are classes, methods, if/else chains, loops, do-while, lambdas, synchronized, try and switch.
 * Each cut starts at the first meaningful child after a block's opening brace and ends after the
 * last child before its closing brace, then goes through offsetsToCutPoint with the BlockBeginning
 * strategy. Constructs with several branches (if/else chains, try/catch/finally, switch rules)
 * yield one cut per branch, each starting in its own branch but ending in the last branch. The
 * helpers in JavaStatementBlocks supply those branch blocks. The syntax root is captured from the
 * first node passed to processNode and reused for every later cut.
 */
package ai.grazie.code.features.java.cli.completion.splitting

import ai.grazie.code.features.common.cli.completion.splitting.CutPoint
import ai.grazie.code.features.common.cli.completion.splitting.SplittingEndStrategy
import ai.grazie.code.features.common.cli.completion.splitting.SplittingStrategy
import ai.grazie.code.insight.psi.findRoot
import ai.grazie.code.insight.psi.getEndOffsetAsInt
import ai.grazie.code.insight.psi.getStartOffsetAsInt
import fleet.com.intellij.psi.impl.source.BasicElementTypes
import fleet.com.intellij.psi.java.JavaTokenType.LBRACE
import fleet.com.intellij.psi.java.JavaTokenType.RBRACE
import fleet.com.intellij.psi.java.JavaTokenType.WHITE_SPACE
import fleet.com.intellij.psi.java.impl.source.tree.JavaElementType.BASIC_ANONYMOUS_CLASS
import fleet.com.intellij.psi.java.impl.source.tree.JavaElementType.BASIC_CLASS
import fleet.com.intellij.psi.java.impl.source.tree.JavaElementType.BASIC_CODE_BLOCK
import fleet.com.intellij.psi.java.impl.source.tree.JavaElementType.BASIC_FOREACH_PATTERN_STATEMENT
import fleet.com.intellij.psi.java.impl.source.tree.JavaElementType.BASIC_FOR_STATEMENT
import fleet.com.intellij.psi.java.impl.source.tree.JavaElementType.BLOCK_STATEMENT
import fleet.com.intellij.psi.java.impl.source.tree.JavaElementType.DO_WHILE_STATEMENT
import fleet.com.intellij.psi.java.impl.source.tree.JavaElementType.FOREACH_STATEMENT
import fleet.com.intellij.psi.java.impl.source.tree.JavaElementType.IF_STATEMENT
import fleet.com.intellij.psi.java.impl.source.tree.JavaElementType.LAMBDA_EXPRESSION
import fleet.com.intellij.psi.java.impl.source.tree.JavaElementType.METHOD
import fleet.com.intellij.psi.java.impl.source.tree.JavaElementType.SWITCH_EXPRESSION
import fleet.com.intellij.psi.java.impl.source.tree.JavaElementType.SWITCH_STATEMENT
import fleet.com.intellij.psi.java.impl.source.tree.JavaElementType.SYNCHRONIZED_STATEMENT
import fleet.com.intellij.psi.java.impl.source.tree.JavaElementType.TRY_STATEMENT
import fleet.com.intellij.psi.java.impl.source.tree.JavaElementType.WHILE_STATEMENT
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.children
import fleet.com.jetbrains.lang.syntax.findFirstChild
import kotlin.random.Random

/**
 * Hands the superclass the Block end strategy and -1 along with the text, random source and
 * newline flag.
 */
class JavaBlockBeginningSplitter(
    text: String,
    random: Random,
    fastForwardNewlines: Boolean,
) : JavaSubSplitter(
    text,
    random,
    fastForwardNewlines,
    SplittingEndStrategy.Block,
    -1
) {


    /**
     * Set once from the first processed node and never replaced, so every later cut point is built
     * against that first tree's root; createCutPoint reads it, so processNode must run before any
     * cut is made.
     */
    private lateinit var root: SyntaxNode

    /**
     * Dispatches on the node's element type to a per-construct builder; types not listed yield an
     * empty list, and builders that return a single nullable cut are wrapped so "no cut" becomes
     * an empty list.
     */
    override fun processNode(node: SyntaxNode): List<CutPoint> {
        if (!::root.isInitialized)
            root = node.findRoot()

        return when (val type = node.type) {
            BASIC_CLASS, BASIC_ANONYMOUS_CLASS -> {
                //fixme what if in class definition there is no body?
                listOfNotNull(createCutsForBraceOwner(node, text))
            }

            /**
             * This block shouldn't contain lambdas, local classes, inner methods (other than synthetic), because they are nested somewhere inside
             * **/
            METHOD -> {
                listOfNotNull(createCutsForMethod(node, text))
            }
            IF_STATEMENT -> {
                // Only the head of an if/else-if chain produces cuts; an if that is itself an else
                // branch returns nothing, so the chain is not cut twice.
                createCutsForIf(node, text)
            }
            BASIC_FOR_STATEMENT, FOREACH_STATEMENT, BASIC_FOREACH_PATTERN_STATEMENT, WHILE_STATEMENT,
                -> {
                listOfNotNull(createCutsForLoop(node, text))
            }
            DO_WHILE_STATEMENT -> listOfNotNull(createCutsForDoWhile(node, text))
            LAMBDA_EXPRESSION -> {
                createCutsForLambda(node, text)
            }

            SYNCHRONIZED_STATEMENT -> {
                listOfNotNull(createCutsForSync(node, text))
            }

            TRY_STATEMENT -> {
                createCutsForTry(node, text)
            }

            SWITCH_STATEMENT, SWITCH_EXPRESSION -> {
                createCutsForSwitch(node, text)
            }

            else -> {
                emptyList()
            }
        }
    }

    /**
     * The first cut spans the whole switch body; each braced "case ->" rule then adds a cut from
     * its own body start to the end of the switch body's last child.
     */
    private fun createCutsForSwitch(node: SyntaxNode, text: String): List<CutPoint> {
        require(node.type == SWITCH_EXPRESSION || node.type == SWITCH_STATEMENT)
        val result = arrayListOf<CutPoint>()
        val mainBlock = node.findFirst(BASIC_CODE_BLOCK) ?: return result
        createCutsForBraceOwner(mainBlock, text)?.let { result.add(it) }
        val cases = getBlocksForSwitch(node)
        // A rule whose body is not a braced block makes the function return only the whole-body
        // cut.
        if (cases.any { it == null })
            return result
        if (cases.isEmpty())
            return result

        // getBlocksForSwitch puts the switch body last, so it also yields a cut from the body
        // start to its own end, which repeats the first cut.
        val last = cases.last() ?: return result
        val casesCuts = cases.filterNotNull().mapNotNull { case -> createCutsForBraceOwner(case, last, text) }
        result.addAll(casesCuts)
        return result
    }

    /**
     * For "try {a} catch {b} finally {c}" the blocks are [a, b, c], giving three cuts that start
     * at a, b and c and all end after c's last child.
     */
    private fun createCutsForTry(node: SyntaxNode, text: String): List<CutPoint> {
        require(node.type == TRY_STATEMENT)
        val blocks = getBlocksForTry(node)
        if (blocks.isEmpty())
            return emptyList()
        val last = blocks.last()
        return blocks.mapNotNull { block ->
            createCutsForBraceOwner(block, last, text)
        }
    }

    private fun createCutsForSync(node: SyntaxNode, text: String): CutPoint? {
        require(node.type == SYNCHRONIZED_STATEMENT)
        val block = node.findFirst(BASIC_CODE_BLOCK) ?: return null
        return createCutsForBraceOwner(block, text)
    }

    /**
     * Handled only when the lambda body is a braced block, which must be the lambda's last child;
     * expression-bodied lambdas yield nothing.
     */
    private fun createCutsForLambda(node: SyntaxNode, inputText: String): List<CutPoint> {
        require(node.type == LAMBDA_EXPRESSION)
        if (node.children().none())
            return emptyList()
        val last = node.children().last()
        if (last.type != BASIC_CODE_BLOCK)
            return emptyList()
        val insideBody = createCutsForBraceOwner(last, inputText) ?: return emptyList()
        val result = arrayListOf(insideBody)
        // The second cut starts at the lambda itself (its parameter list) and ends with the body's
        // last child.
        val end = findBlockEndExclusive(last) ?: return result
        createCutPoint(getStartOffsetAsInt(node), end, text)?.let { result.add(it) }
        return result
    }

    /**
     * The cut runs from the first statement inside the braces to the end of the whole do-while
     * node, so it takes in the trailing while condition.
     */
    private fun createCutsForDoWhile(node: SyntaxNode, text: String): CutPoint? {
        require(node.type == DO_WHILE_STATEMENT)
        val body = node.findFirst(BasicElementTypes.BASIC_JAVA_STATEMENT_BIT_SET) ?: return null
        val block = body.findFirst(BASIC_CODE_BLOCK) ?: return null
        val start = findBlockStart(block) ?: return null
        val endBlock = findBlockEndExclusive(block) ?: return null
        // In an empty body "{ }", the start is the offset of '}' and the end is just after '{', so
        // endBlock > start fails and no cut is made.
        if (endBlock > start) return createCutPoint(start, getEndOffsetAsInt(node), text)
        return null
    }

    private fun createCutsForLoop(node: SyntaxNode, text: String): CutPoint? {
        require(node.type == BASIC_FOR_STATEMENT || node.type == FOREACH_STATEMENT || node.type == BASIC_FOREACH_PATTERN_STATEMENT
                || node.type == WHILE_STATEMENT)
        // Only braced loop bodies count; a loop whose body is a single statement without braces
        // yields null.
        val blockStatement = node.findFirst(BLOCK_STATEMENT) ?: return null
        val codeBlock = blockStatement.findFirst(BASIC_CODE_BLOCK) ?: return null
        return createCutsForBraceOwner(codeBlock, text)
    }

    private fun createCutsForIf(node: SyntaxNode, text: String): List<CutPoint> {
        require(node.type == IF_STATEMENT)
        if (isInsideElse(node))
            return emptyList()
        // Gathers the branches in source order. For "if {A} else if {B} else {C}", the walk adds
        // A, follows the else to the nested if and adds B, then adds the plain else C and stops.
        val allBranches = buildList {
            var current: SyntaxNode = node
            add(findThen(current))
            while (true) {
                val elseIf = findElse(current) ?: break
                if (elseIf.type == IF_STATEMENT) {
                    current = elseIf
                    add(findThen(elseIf))
                } else {
                    add(elseIf)
                    break
                }
            }
        }.map { branch ->
            if (branch != null && branch.type == BLOCK_STATEMENT) {
                branch.findFirst(BASIC_CODE_BLOCK)
            } else
                null
        }
        if (allBranches.isEmpty())
            return emptyList()
        else if (null in allBranches)
            return emptyList()
        else {
            // The checks above ensure last is non-null. Each branch's cut starts in that branch
            // and ends after the last child of the final branch, C in the example.
            val last = allBranches.last() ?: return emptyList()

            return allBranches.mapNotNull { b -> b?.let { createCutsForBraceOwner(it, last, text) } }
        }

    }

    private fun createCutsForMethod(node: SyntaxNode, text: String): CutPoint? {
        require(node.type == METHOD)
        // The body is looked up with findFirstChild directly; a method without a braced body, such
        // as an abstract one, yields null.
        val body = node.findFirstChild(BASIC_CODE_BLOCK) ?: return null
        return createCutsForBraceOwner(body, text)
    }


    // For blocks with "{" "}" braces (that is only for blocks and class bodies)
    private fun createCutsForBraceOwner(braceOwner: SyntaxNode, text: String) =
        createCutsForBraceOwner(braceOwner, braceOwner, text)

    //For blocks, which have switch-like structure ((if), (if,else), case ...)
    private fun createCutsForBraceOwner(braceOwner1: SyntaxNode, braceOwner2: SyntaxNode, text: String): CutPoint? {
        // braceOwner1 sets the start and braceOwner2 the end; if either block has no meaningful
        // content, no cut is made.
        checkBracesOwners(braceOwner1)
        checkBracesOwners(braceOwner2)
        val start = findBlockStart(braceOwner1) ?: return null
        val endExclusive = findBlockEndExclusive(braceOwner2) ?: return null
        return createCutPoint(start, endExclusive, text)
    }

    /**
     * Every cut from this class uses the BlockBeginning strategy with a Block end and the root
     * captured in processNode; reading root before it is set throws.
     */
    private fun createCutPoint(start: Int, endExclusive: Int, text: String): CutPoint? {
        val strategy = SplittingStrategy.BlockBeginning
        val end = SplittingEndStrategy.Block
        return offsetsToCutPoint(start, endExclusive, strategy, end, root, text, fastForwardNewlines)

    }


    /**
     * Fails with IllegalArgumentException for any node that is not a class, an anonymous class or
     * a code block.
     */
    private fun checkBracesOwners(blockWithBraces: SyntaxNode) =
        require(
            blockWithBraces.type == BASIC_CLASS || blockWithBraces.type == BASIC_ANONYMOUS_CLASS ||
                    blockWithBraces.type == BASIC_CODE_BLOCK
        )


    /**
     * Children before '{' are skipped, such as a class's modifiers and name, and so are '{',
     * whitespace and ordinary comments. For "{ // x\n foo(); }" the start is the offset of foo. A
     * JavaDoc is not skipped here; advanceCommentsAtBlockStart handles it.
     */
    private fun findBlockStart(body: SyntaxNode): Int? {
        checkBracesOwners(body)
        val blockStart = body.children().dropWhile(JavaBlockBeginningSplitterFindBlockStartClosure).firstOrNull { child ->
            child.type != LBRACE && child.type != WHITE_SPACE &&
                    !isComment(child)
        }
        return advanceCommentsAtBlockStart(blockStart)?.let {
                    getStartOffsetAsInt(it) }
    }

    /**
     * Walks down through first children. At the first level whose first child is a comment or
     * JavaDoc, it returns that level's first child that is not whitespace, a comment or a JavaDoc,
     * which may be null. If no level starts with a comment, the original node comes back
     * unchanged.
     */
    private fun advanceCommentsAtBlockStart(blockStart: SyntaxNode?): SyntaxNode? {
        var current = blockStart
        while (current != null) {
            val children = current.children()
            // When the node starts with a comment, skip it and take the first real child instead
            children.firstOrNull()?.let { firstChild -> if (isComment(firstChild) || isJavaDoc(firstChild)) return children.firstOrNull { it.type != WHITE_SPACE && !isComment(it) && !isJavaDoc(it) } }
            current = children.firstOrNull()
        }
        return blockStart
    }


    /**
     * Each block statement are of two types:
     * 1. Enclosed in braces (all kinds of loops, if and else branches, case branches)
     * 2. Not enclosed by braces (lambdas, inline methods, local classes). Those will be collected only if their bodies are enclosed in braces.
     * **/
    private fun findBlockEndExclusive(body: SyntaxNode): Int? {
        // Trailing '}', whitespace and JavaDoc are dropped, but ordinary comments are kept, so a
        // trailing line comment ends the block. For "{ }" the end falls just after '{'.
        checkBracesOwners(body)
        return body.children().toList()
            .dropLastWhile { it.type == RBRACE || it.type == WHITE_SPACE || isJavaDoc(it) }
            .lastOrNull()
            ?.let { getEndOffsetAsInt(it) }
    }
}
