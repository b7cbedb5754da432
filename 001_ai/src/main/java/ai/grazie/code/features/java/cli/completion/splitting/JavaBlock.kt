/*
 * Works out which Java block and scope an offset falls in, so that completion cut points can be
 * chosen and checked. A block is the nearest ancestor of a leaf's parent that isBlock accepts.
 * findEnclosingScope then narrows that block to the text range of the body, branch, case or try
 * part that holds the leaf. findEnclosingBlockEnd uses the block to choose where a cut ends.
 * hasSameBlockAndScope and suffixStartsInTheChildScope compare the block and scope of two offsets.
 */
package ai.grazie.code.features.java.cli.completion.splitting

import ai.grazie.code.features.common.cli.completion.splitting.CutPoint
import ai.grazie.code.features.common.cli.completion.splitting.advanceBackThroughLineBreaks
import ai.grazie.code.features.common.cli.completion.splitting.advanceThroughLineBreaksIfEnabled
import ai.grazie.code.features.common.cli.completion.splitting.singleOrRandom
import ai.grazie.code.files.model.getCurrentLineBeginning
import ai.grazie.code.files.model.lineRanges
import ai.grazie.code.insight.psi.elementTypeIn
import ai.grazie.code.insight.psi.findLeaf
import ai.grazie.code.insight.psi.getEndOffsetAsInt
import ai.grazie.code.insight.psi.getStartOffsetAsInt
import ai.grazie.code.insight.psi.isInside
import ai.grazie.code.insight.psi.isRoot
import ai.grazie.text.TextRange

import fleet.com.intellij.psi.java.JavaTokenType
import fleet.com.intellij.psi.java.impl.source.tree.ElementType
import fleet.com.intellij.psi.java.impl.source.tree.JavaElementType
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.children
import fleet.com.jetbrains.lang.syntax.findFirstChild

import kotlin.random.Random

/**
 * Returns the end offset of a cut chosen for the block enclosing offset, or null if offset has no
 * leaf in the tree.
 */
fun findEnclosingBlockEnd(offset: Int, text: String, root: SyntaxNode, random: Random, fastForwardNewlines: Boolean): Int? {
    val block = findEnclosingBlock(offset, root) ?: return null

    // At top level the result is a line start rather than a splitter cut. The scan starts at the
    // first line whose end is at or after offset, and takes the first line whose start lies in a
    // non-root block.
    if (block.isRoot()) {
        // Offset is not inside any blocks - put it at the beginning of the next non-root block
        val blockBeginning = text.lineRanges(skipLeftWhitespaces = true)
            .dropWhile { it.endExclusive < offset }
            .map { it to findEnclosingBlock(it.start, root) }
            .firstOrNull { (_, block) -> block != null && !block.isRoot() }
            ?.first
            ?.start
        // If no such line exists, the root's end is used. When fastForwardNewlines is off, the
        // position is moved back through line breaks.
        return (blockBeginning ?: root.getEndOffsetAsInt()).let { if (fastForwardNewlines) it else advanceBackThroughLineBreaks(it, text) }
    }

    // The splitter may return several candidate cuts; singleOrRandom picks one with the given
    // random, and a null pick yields null.
    return block
        .let { JavaBlockBeginningSplitter(text, random, fastForwardNewlines).processNode(it) }
        .singleOrRandom(random)
        ?.endExclusive
}

/**
 * Uses force = false, so an expression list also counts as a block here; a missing leaf or block
 * on either side gives false.
 */
fun hasSameBlockAndScope(offset1: Int, offset2: Int, root: SyntaxNode): Boolean {
    // Orders the offsets so that offset1 <= offset2; for example (10, 3) is handled as (3, 10).
    if (offset1 > offset2) return hasSameBlockAndScope(offset2, offset1, root)

    val leaf1 = root.findLeaf(offset1) ?: return false
    val leaf2 = root.findLeaf(offset2) ?: return false

    val (block1, scope1) = findEnclosingBlockAndScope(leaf1, false) ?: return false
    val (block2, scope2) = findEnclosingBlockAndScope(leaf2, false) ?: return false

    // Blocks match by type and offsets. Scopes are accepted when they are equal, when the first
    // scope is set and the second is null, or when the second scope contains the first.
    if (block1.eq(block2) && (scope1 == scope2 || scope1 != null && (scope2 == null || scope2.contains(scope1)))) return true
    // Also accepts the case where the first offset sits in a block directly nested in the second
    // one, with or without expression lists counted as blocks, and the second scope is null or
    // covers offset1.
    if ((block2.eq(findEnclosingBlock(block1)) || block2.eq(findEnclosingBlock(block1, false)))
        && scope2.containsOrNull(offset1)
    ) return true

    return false
}

/**
 * Checks whether the text after the cut, on the next non-blank line, opens a scope nested under
 * some position on the cut's last line.
 */
fun suffixStartsInTheChildScope(cut: CutPoint, text: String, root: SyntaxNode): Boolean {
    val currentLine = advanceBackThroughLineBreaks(cut.endExclusive, text)
    val nextLine = advanceThroughLineBreaksIfEnabled(cut.endExclusive, text, true)
    // Walks backward from the end of the current line down to the cut start or the line beginning,
    // whichever is later, and stops at the first offset that qualifies.
    for (offset in (currentLine downTo Math.max(cut.start, getCurrentLineBeginning(text, currentLine)))) {
        if (secondOffsetStartsInTheChildScope(offset, nextLine, root)) return true
    }

    return false
}

/**
 * Unlike hasSameBlockAndScope, this uses force = true and compares blocks with ==.
 */
private fun secondOffsetStartsInTheChildScope(offset1: Int, offset2: Int, root: SyntaxNode): Boolean {
    val leaf1 = root.findLeaf(offset1) ?: return false
    val leaf2 = root.findLeaf(offset2) ?: return false

    val (block1, scope1) = findEnclosingBlockAndScope(leaf1) ?: return false
    val (block2, scope2) = findEnclosingBlockAndScope(leaf2) ?: return false

    when {
        // Same block, where the first offset is outside any scope and the second is inside one,
        // such as a method header followed by its body.
        block1 == block2 && scope1.isNull() && scope2 != null -> return true
        findEnclosingBlock(block2)?.let { !it.isRoot() && it == block1 } ?: false -> return true // offset2 is nested into offset1
    }

    return false
}

private fun SyntaxNode?.eq(other: SyntaxNode?) =
    (this == null && other == null) || this != null && other != null && with(this) {
        type == other.type && startOffset == other.startOffset && endOffset == other.endOffset
    }

private fun TextRange?.contains(offset: Int) = this?.contains(offset) ?: false

private fun TextRange?.isNull() = this == null

private fun TextRange?.containsOrNull(offset: Int) = this.isNull() || this.contains(offset)

private fun findEnclosingBlock(offset: Int, root: SyntaxNode): SyntaxNode? {
    val leaf = root.findLeaf(offset) ?: return null
    return findEnclosingBlock(leaf)
}

/**
 * The search starts at the parent, so a node is never its own block; the root always ends the
 * search.
 */
private fun findEnclosingBlock(node: SyntaxNode, force: Boolean = true) =
    generateSequence(node.parent(), SyntaxNode::parent)
        .firstOrNull { isBlock(it, force = force) }

private fun isBlock(node: SyntaxNode, force: Boolean = true) =
    node.isRoot() || when (node.type) {
        // Expression lists count as blocks only when force is false.
        JavaElementType.BASIC_EXPRESSION_LIST -> !force
        JavaElementType.BASIC_CLASS,
        JavaElementType.BASIC_ANONYMOUS_CLASS,
        JavaElementType.METHOD,
        JavaElementType.BASIC_FOR_STATEMENT,
        JavaElementType.FOREACH_STATEMENT,
        JavaElementType.BASIC_FOREACH_PATTERN_STATEMENT,
        JavaElementType.WHILE_STATEMENT,
        JavaElementType.DO_WHILE_STATEMENT,
        JavaElementType.SWITCH_STATEMENT,
        JavaElementType.SWITCH_EXPRESSION,
        JavaElementType.TRY_STATEMENT,
        JavaElementType.SYNCHRONIZED_STATEMENT,
        JavaElementType.LAMBDA_EXPRESSION -> true
        // An if that isInsideElse rejects is skipped, so an else-if chain resolves to the outer
        // if.
        JavaElementType.IF_STATEMENT -> !isInsideElse(node)
        else -> false
    }

private fun findEnclosingBlockAndScope(leaf: SyntaxNode, force: Boolean = true): Pair<SyntaxNode, TextRange?>? {
    // Only leaves are accepted; a node with children fails the require.
    require(leaf.children().none())

    val block = findEnclosingBlock(leaf, force) ?: return null
    val scope = findEnclosingScope(block, leaf)

    return block to scope // set scope only if block exists
}

/**
 * Returns the range inside the block that holds leaf, or null when leaf is in the block's header
 * or the block type has no scopes.
 */
private fun findEnclosingScope(block: SyntaxNode, leaf: SyntaxNode): TextRange? = when(block.type) {
    JavaElementType.BASIC_CLASS,
    JavaElementType.BASIC_ANONYMOUS_CLASS -> {
        // Only children from the opening brace onward are checked. If one of them holds the leaf
        // and passes the takeWhile filter, the scope is the whole brace interior, not that child.
        block.children()
            .dropWhile { it.type != JavaTokenType.LBRACE }
            .filter { leaf.isInside(it) }
            .takeWhile(JavaBlockFindEnclosingScopeInsideBodyClosure3)
            .firstOrNull()
            ?.let { createFakeBodyNode(block) }
    } // inside braces
    // The scope is the method body range; parameters and the signature give null.
    JavaElementType.METHOD -> {
        block.children()
            .firstOrNull {
                it.type == JavaElementType.BASIC_CODE_BLOCK && leaf.isInside(it)
            }
            .toTextRange()
    } // body
    // The scope is the statement child that holds the leaf, which in these loops is the body.
    JavaElementType.BASIC_FOR_STATEMENT,
    JavaElementType.FOREACH_STATEMENT,
    JavaElementType.BASIC_FOREACH_PATTERN_STATEMENT,
    JavaElementType.WHILE_STATEMENT,
    JavaElementType.DO_WHILE_STATEMENT -> {
        block.children()
            .firstOrNull {
                it.elementTypeIn(ElementType.JAVA_STATEMENT_BIT_SET) && leaf.isInside(it)
            }
            .toTextRange()
    }
    JavaElementType.IF_STATEMENT -> {
        // A leaf outside every child yields null.
        val childContainingLeaf = block.children().firstOrNull { leaf.isInside(it) } ?: return null
        when (childContainingLeaf) {
            findThen(block) -> childContainingLeaf.toTextRange()
            findElse(block) ->
                if (childContainingLeaf.type == JavaElementType.IF_STATEMENT) {
                    // use recursion for else if statement
                    findEnclosingScope(childContainingLeaf, leaf)
                } else childContainingLeaf.toTextRange()

            else ->
                if (childContainingLeaf.type == JavaTokenType.WHITE_SPACE) {
                    // distinguish beginning of if scope and else scope if whitespace is divided between them
                    //       ][whitesp][ ]
                    // if block ( ... ) block; else block;
                    // --0-0-0-0-1-1-1-1-1-0-
                    val childIterator = block.children().iterator()
                    while (childIterator.hasNext()) {
                        val it = childIterator.next()
                        // Whitespace that is a direct child belongs to the next sibling's scope,
                        // as the diagram above shows; trailing whitespace with no next sibling
                        // gives null.
                        if (it == childContainingLeaf && childIterator.hasNext()) {
                            return findEnclosingScope(block, childIterator.next())
                        }
                    }
                    null
                } else null
        }
    } // then or else
    JavaElementType.SWITCH_STATEMENT,
    JavaElementType.SWITCH_EXPRESSION -> {
        // distinguish between different code blocks if whitespace is divided between them
        var currentLeaf = leaf

        // A whitespace leaf is replaced by the child after it, so that the gap before a case is
        // attributed to that case.
        if (currentLeaf.type == JavaTokenType.WHITE_SPACE) {
            val childIterator = block.children().iterator()
            while (childIterator.hasNext()) {
                val it = childIterator.next()
                if (it == currentLeaf && childIterator.hasNext()) {
                    currentLeaf = childIterator.next()
                }
            }
        }

        // Returns the first range from getBlocksForSwitchWithOld that contains the leaf's whole
        // range.
        val currentRange = currentLeaf.toTextRange() ?: return null
        return getBlocksForSwitchWithOld(block)
            .firstOrNull { it.contains(currentRange) }
    }
    // The scope is the first range from getBlocksForTry that holds the leaf.
    JavaElementType.TRY_STATEMENT -> {
        getBlocksForTry(block).firstOrNull { leaf.isInside(it) }
            ?.toTextRange()
    }
    JavaElementType.SYNCHRONIZED_STATEMENT -> {
        block.children()
            .firstOrNull {
                it.elementTypeIn(ElementType.JAVA_STATEMENT_BIT_SET) && leaf.isInside(it)
            }
            .toTextRange()
    }
    else -> null
}

fun SyntaxNode?.toTextRange(): TextRange? =
    this?.let { TextRange(getStartOffsetAsInt(), getEndOffsetAsInt()) }

/**
 * Returns the range between the first direct LBRACE and the first direct RBRACE. For "class A {
 * int x; }" this is TextRange(9, 17). If either brace is absent, for example while the class is
 * still being typed, the result is null.
 */
private fun createFakeBodyNode(classNode: SyntaxNode): TextRange? {
    val start = classNode.findFirstChild(JavaTokenType.LBRACE)?.getEndOffsetAsInt() ?: return null
    val end = classNode.findFirstChild(JavaTokenType.RBRACE)?.getStartOffsetAsInt() ?: return null
    return TextRange(start, end)
}
