/*
 * Finds the Kotlin structures (classes, functions, loops, conditionals, lambdas, accessor
 * properties) that enclose text offsets in a syntax tree, and the inner scope of each one, to
 * place completion cut points and compare where two offsets sit. A node counts as a block per
 * isBlock, findEnclosingBlock climbs parents to the nearest one, and findEnclosingScope picks the
 * child of that block (body, branch, entry, catch block) holding a leaf. findEnclosingBlockEnd
 * turns this into a cut end. hasSameBlockAndScope and suffixStartsInTheChildScope compare the
 * block and scope pairs of two leaves.
 */
package ai.grazie.code.features.kotlin.cli.completion.splitting

import ai.grazie.code.features.common.cli.completion.splitting.CutPoint
import ai.grazie.code.features.common.cli.completion.splitting.singleOrRandom
import ai.grazie.code.features.common.cli.completion.splitting.advanceBackThroughLineBreaks
import ai.grazie.code.features.common.cli.completion.splitting.advanceThroughLineBreaksIfEnabled
import ai.grazie.code.files.model.getCurrentLineBeginning
import ai.grazie.code.files.model.lineRanges
import ai.grazie.code.insight.psi.findLeaf
import ai.grazie.code.insight.psi.getEndOffsetAsInt
import ai.grazie.code.insight.psi.isInside
import ai.grazie.code.insight.psi.isRoot

import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.children
import fleet.com.jetbrains.lang.syntax.findFirstChild
import fleet.org.jetbrains.kotlin.KtNodeTypes
import fleet.org.jetbrains.kotlin.lexer.KtTokens

import kotlin.random.Random

/**
 * Returns null when no leaf or block is found at offset.
 */
fun findEnclosingBlockEnd(offset: Int, text: String, root: SyntaxNode, random: Random, fastForwardNewlines: Boolean): Int? {
    val enclosingBlock = findEnclosingBlock(offset, root) ?: return null

    // At top level there is no block end to use, so lines are scanned from the one containing
    // offset. dropWhile keeps a line whose endExclusive equals offset. The result is the start of
    // the first line whose start falls inside a non-root block, or the end of root if there is
    // none.
    if (enclosingBlock.isRoot()) {
        val lines = text.lineRanges(true)
            .dropWhile { it.endExclusive < offset }
            .map { it to findEnclosingBlock(it.start, root) }
        val firstNonRootLine = lines.firstOrNull { it.second != null && !it.second!!.isRoot() }
        val offset = firstNonRootLine?.first?.start ?: root.getEndOffsetAsInt()
        // Without fast-forwarding, the end is moved back over line breaks so the cut stops before
        // them.
        return if (fastForwardNewlines) offset else advanceBackThroughLineBreaks(offset, text)
    }

    // Inside a real block the splitter proposes cut points, and one is chosen at random when there
    // are several. The result is null if it proposes none.
    return KotlinBlockBeginningSplitter(text, random, fastForwardNewlines)
        .processNode(enclosingBlock)
        .singleOrRandom(random)
        ?.endExclusive
}

fun hasSameBlockAndScope(offset1: Int, offset2: Int, root: SyntaxNode): Boolean {
    // Orders the offsets so offset1 <= offset2, which the nested-block case below relies on.
    if (offset1 > offset2) return hasSameBlockAndScope(offset2, offset1, root)

    val leaf1 = root.findLeaf(offset1) ?: return false
    val leaf2 = root.findLeaf(offset2) ?: return false

    val (block1, block1Scope) = leaf1.findEnclosingBlockAndScope() ?: return false
    val (block2, block2Scope) = leaf2.findEnclosingBlockAndScope() ?: return false

    // Same block counts when the scopes match, or when the first offset is in a scope and the
    // second is at block level outside every scope.
    val isSameBlock =
        block1 == block2 && ((block1Scope == block2Scope) || (block1Scope != null && block2Scope == null))

    val isSameBlockAndScope = when {
        isSameBlock -> true

        // Otherwise offset1's block may sit directly inside offset2's block. This only counts if
        // that block has no scope or offset1 lies in it.
        findEnclosingBlock(block1) == block2 ->
            block2Scope == null || offset1.isInside(block2Scope)

        else -> false
    }

    return isSameBlockAndScope
}

/**
 * True if any offset from the end of the prefix back to the start of its line has the suffix start
 * in its child scope. The scan never goes below cut.start.
 */
fun suffixStartsInTheChildScope(cut: CutPoint, text: String, root: SyntaxNode): Boolean {
    val prefixEnd = advanceBackThroughLineBreaks(cut.endExclusive, text)
    val suffixStart = advanceThroughLineBreaksIfEnabled(cut.endExclusive, text, true)
    // If the line starts before the cut, the cut start is used as the limit. An empty range
    // returns false.
    val prefixLimit = maxOf(cut.start, text.getCurrentLineBeginning(prefixEnd))
    if (prefixLimit <= prefixEnd) {
        var offset = prefixEnd
        while (!secondOffsetStartsInTheChildScope(offset, suffixStart, root)) {
            if (offset == prefixLimit) return false
            offset--
        }
        return true
    }
    return false
}

private fun secondOffsetStartsInTheChildScope(offset1: Int, offset2: Int, document: SyntaxNode): Boolean {
    val firstLeaf = document.findLeaf(offset1) ?: return false
    val secondLeaf = document.findLeaf(offset2) ?: return false
    val (firstBlock, firstScope) = firstLeaf.findEnclosingBlockAndScope() ?: return false
    val (secondBlock, secondScope) = secondLeaf.findEnclosingBlockAndScope() ?: return false
    // Same block, with the first leaf outside every scope (for example in a header) and the second
    // inside one.
    if (firstBlock == secondBlock && firstScope == null && secondScope != null) return true

    val parentBlockOfSecondElement = findEnclosingBlock(secondBlock) ?: return false
    // Or the second leaf's block lies directly inside the first leaf's block; nesting under root
    // does not count.
    return (!parentBlockOfSecondElement.isRoot() && parentBlockOfSecondElement == firstBlock)
}

private fun findEnclosingBlock(offset: Int, root: SyntaxNode): SyntaxNode? {
    val leaf = root.findLeaf(offset) ?: return null
    return findEnclosingBlock(leaf)
}

private fun findEnclosingBlock(element: SyntaxNode): SyntaxNode? {
    // Starts at the parent, so a block node is never its own enclosing block.
    var block = element.parent()
    while (block != null && !block.isBlock()) block = block.parent()
    return block
}

private fun SyntaxNode.isBlock(): Boolean = when {
    isRoot() -> true

    type == KtNodeTypes.CLASS -> true
    type == KtNodeTypes.OBJECT_DECLARATION -> true

    type == KtNodeTypes.FUN -> true

    type == KtNodeTypes.FOR -> true
    type == KtNodeTypes.WHILE -> true
    type == KtNodeTypes.DO_WHILE -> true

    // An if that is the else branch of another if belongs to the outer if's block, so an else-if
    // chain forms one block.
    type == KtNodeTypes.IF && parent()?.type != KtNodeTypes.ELSE -> true
    type == KtNodeTypes.WHEN -> true
    type == KtNodeTypes.TRY -> true

    type == KtNodeTypes.LAMBDA_EXPRESSION -> true

    // A property is a block only when it has an accessor.
    type == KtNodeTypes.PROPERTY && findFirstChild(KtNodeTypes.PROPERTY_ACCESSOR) != null -> true

    else -> false
}

private fun SyntaxNode.findEnclosingBlockAndScope(): Pair<SyntaxNode, SyntaxNode?>? {
    // Only leaves are accepted; any other node throws IllegalArgumentException.
    require(children().none())

    val enclosingBlock = findEnclosingBlock(this) ?: return null
    val enclosingScope = enclosingBlock.findEnclosingScope(this)
    return enclosingBlock to enclosingScope
}

private fun SyntaxNode.findEnclosingScope(element: SyntaxNode): SyntaxNode? = when (type) {
    KtNodeTypes.CLASS, KtNodeTypes.OBJECT_DECLARATION -> {
        // singleOrNull gives null when no body or more than one body contains element.
        children().singleOrNull { it.type == KtNodeTypes.CLASS_BODY && element.isInside(it) }
    }

    KtNodeTypes.FUN -> {
        children().singleOrNull { it.type == KtNodeTypes.BLOCK && element.isInside(it) }
    }

    // Each accessor is mapped through KotlinBlockFindEnclosingScopeClosure4 and nulls are dropped.
    // The single result containing element becomes the scope.
    KtNodeTypes.PROPERTY -> {
        children()
            .filter { it.type == KtNodeTypes.PROPERTY_ACCESSOR }
            .mapNotNull(KotlinBlockFindEnclosingScopeClosure4)
            .singleOrNull { element.isInside(it) }
    }

    /* Control Structures */

    KtNodeTypes.FOR, KtNodeTypes.WHILE, KtNodeTypes.DO_WHILE -> {
        children().singleOrNull { it.type == KtNodeTypes.BODY && element.isInside(it) }
    }

    KtNodeTypes.IF -> {
        val childContainingElement = children().find { element.isInside(it) } ?: return null
        when (childContainingElement.type) {
            KtNodeTypes.THEN -> {
                childContainingElement
            }

            KtNodeTypes.ELSE -> {
                // An else whose only child is an if is searched again through recursion, so an
                // else-if chain resolves to the innermost branch.
                val nestedIf = childContainingElement.children().singleOrNull()
                    ?.takeIf { it.type == KtNodeTypes.IF }

                if (nestedIf != null) {
                    nestedIf.findEnclosingScope(element)
                } else {
                    childContainingElement
                }
            }

            // If element lies in whitespace between children, the scope is taken from the next
            // sibling. This attributes the whitespace to the branch that follows it.
            KtTokens.WHITE_SPACE -> {
                val it = children().iterator()
                while (it.hasNext()) {
                    if (it.next() == childContainingElement && it.hasNext()) {
                        return findEnclosingScope(it.next())
                    }
                }
                // Whitespace as the last child has no following branch, so no scope.
                return null
            }

            else -> {
                null
            }
        }
    }

    KtNodeTypes.WHEN -> {
        // Each when entry is its own scope.
        children().singleOrNull { it.type == KtNodeTypes.WHEN_ENTRY && element.isInside(it) }
    }

    KtNodeTypes.TRY -> {
        // The try body is a direct block child. Catch and finally clauses each contribute their
        // first block child, and one of these must contain element.
        val blockPredicate = KotlinBlockFindEnclosingScopeBlockPredicateClosure
        val trys = children().filter(blockPredicate)
        val catches = children().filter(KotlinBlockFindEnclosingScopeCatchBlocksClosure)
            .mapNotNull { it.findFirstChild(blockPredicate) }
        val finallys = children().filter(KotlinBlockFindEnclosingScopeFinallyBlocksClosure)
            .mapNotNull { it.findFirstChild(blockPredicate) }

        (trys + catches + finallys).singleOrNull { element.isInside(it) }
    }

    /* Others */

    // Lambdas are not supported.

    else -> null
}
