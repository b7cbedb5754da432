/*
 * Navigation helpers over Java syntax children that collect the braced blocks of switch, try and
 * if/else constructs, plus checks for comments and JavaDoc. The lookups scan a node's children for
 * the first element in a type set, optionally only after a given keyword.
 */
package ai.grazie.code.features.java.cli.completion.splitting

import ai.grazie.code.insight.psi.elementTypeIn
import ai.grazie.code.insight.psi.getEndOffsetAsInt
import ai.grazie.text.TextRange

import fleet.com.intellij.psi.impl.source.BasicElementTypes
import fleet.com.intellij.psi.java.JavaTokenType
import fleet.com.intellij.psi.java.impl.source.tree.JavaDocElementType
import fleet.com.intellij.psi.java.impl.source.tree.JavaElementType
import fleet.com.intellij.psi.tree.IElementType
import fleet.com.intellij.psi.tree.ParentAwareTokenSet
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.children
import fleet.com.jetbrains.lang.syntax.findFirstChild

/**
 * Returns one entry per "case ->" rule, in order, null when that rule's body is not a braced
 * block, followed by the switch body itself. The list is empty only when the switch has no body
 * block.
 */
internal fun getBlocksForSwitch(node: SyntaxNode): List<SyntaxNode?> {
	require(node.type == JavaElementType.SWITCH_EXPRESSION || node.type == JavaElementType.SWITCH_STATEMENT)
	val mainBlock = findFirst(node, JavaElementType.BASIC_CODE_BLOCK) ?: return emptyList()

	val rulesForNewSwitch = mainBlock.children()
		.toList()
		.filter { it.type == JavaElementType.BASIC_SWITCH_LABELED_RULE }

	val blocks = rulesForNewSwitch
		.map { rule -> findFirst(rule, JavaElementType.BLOCK_STATEMENT) }
		.map { block -> findFirst(block, JavaElementType.BASIC_CODE_BLOCK) }
		.toMutableList()

	blocks.add(mainBlock)
	return blocks
}

/**
 * Returns ranges in this order: the rule bodies, then the spans of old-style labeled groups, then
 * the switch body.
 */
internal fun getBlocksForSwitchWithOld(node: SyntaxNode): List<TextRange> {
	val blocks = getBlocksForSwitch(node).filterNotNull().toMutableList()
	val mainBlock = blocks.removeLastOrNull() ?: return emptyList()

	// Each old-style group runs from the end of its label to the end of the last non-whitespace
	// child before the next label or the closing '}'. For "case 1: a(); case 2: b(); }" that gives
	// two ranges: from after "case 1:" to after "a();", and from after "case 2:" to after "b();".
	val statements = mainBlock.children().toList()

	val oldStyleSwitchBlocks = arrayListOf<TextRange>()
	var lastSwitchLabel = -1
	for ((index, statement) in statements.withIndex()) {
		if (statement.type == JavaElementType.SWITCH_LABEL_STATEMENT || statement.type == JavaTokenType.RBRACE) {
			if (lastSwitchLabel == -1) {
				lastSwitchLabel = statement.getEndOffsetAsInt()
				continue
			}

			var start = index - 1
			var statementBefore = statements.getOrNull(start)
			while (statementBefore?.type == JavaTokenType.WHITE_SPACE) {
				statementBefore = statements.getOrNull(--start)
			}
			if (statementBefore == null) {
				// only whitespace before this label, give up on old-style blocks
				oldStyleSwitchBlocks.clear()
				break
			}
			val range = TextRange(lastSwitchLabel, statementBefore.getEndOffsetAsInt())
			oldStyleSwitchBlocks.add(range)
			lastSwitchLabel = statement.getEndOffsetAsInt()
		}
	}

	val result = ArrayList<TextRange>()
	result += blocks.mapNotNull { it.toTextRange() }
	result += oldStyleSwitchBlocks
	mainBlock.toTextRange()?.let { result += it }
	return result
}

/**
 * Collects the try body first, then each catch section's block in source order, then the finally
 * block if there is one; with no try body, the result is empty.
 */
internal fun getBlocksForTry(node: SyntaxNode): List<SyntaxNode> {
	require(node.type == JavaElementType.TRY_STATEMENT)

	val blocks = arrayListOf<SyntaxNode>()

	val firstBodyBlock = findFirst(node, JavaElementType.BASIC_CODE_BLOCK) ?: return emptyList()
	blocks.add(firstBodyBlock)

	node.children()
		.filter { it.type == JavaElementType.BASIC_CATCH_SECTION }
		.mapNotNull { findFirst(it, JavaElementType.BASIC_CODE_BLOCK) }
		.toList()
		.let { blocks.addAll(it) }

	val tokenSet = ParentAwareTokenSet.create(JavaElementType.BASIC_CODE_BLOCK)
	findFirstAfter(node, tokenSet, JavaTokenType.FINALLY_KEYWORD)?.let {
		blocks.add(it)
	}

	return blocks
}

/**
 * True when the node is the else branch of its parent if, which is how an else-if is told apart
 * from the head of a chain.
 */
internal fun isInsideElse(node: SyntaxNode): Boolean {
	return node.parent()?.let { parent ->
		parent.type == JavaElementType.IF_STATEMENT && findElse(parent) == node
	} ?: false
}

/**
 * Returns the first statement child after the else keyword, or null when the if has no else.
 */
internal fun findElse(node: SyntaxNode): SyntaxNode? {
	return findFirstAfter(node, BasicElementTypes.BASIC_JAVA_STATEMENT_BIT_SET, JavaTokenType.ELSE_KEYWORD)
}

private fun findFirst(node: SyntaxNode?, type: IElementType): SyntaxNode? {
	return findFirst(node, ParentAwareTokenSet.create(type))
}

internal fun findThen(node: SyntaxNode): SyntaxNode? {
	require(node.type == JavaElementType.IF_STATEMENT)
	// Takes the if's first statement child as the then branch.
	return findFirst(node, BasicElementTypes.BASIC_JAVA_STATEMENT_BIT_SET)
}

// The splitter class calls these in extension form.
@JvmName("findFirstOfType") internal fun SyntaxNode?.findFirst(type: IElementType): SyntaxNode? = findFirst(this, type)
@JvmName("findFirstOfSet") internal fun SyntaxNode?.findFirst(set: ParentAwareTokenSet): SyntaxNode? = findFirst(this, set)

private fun findFirst(node: SyntaxNode?, set: ParentAwareTokenSet): SyntaxNode? {
	return node?.findFirstChild {
		it.elementTypeIn(set)
	}
}

/**
 * Scans children in order; once the after token has been seen, it returns the first later child in
 * the set. It returns null when the token never appears or nothing matches after it.
 */
private fun findFirstAfter(startNode: SyntaxNode, set: ParentAwareTokenSet, after: IElementType): SyntaxNode? {
	var shouldCheckCurrentNode = false
	for (node in startNode.children()) {
		if (node.type == after) {
			shouldCheckCurrentNode = true
		} else if (shouldCheckCurrentNode && node.elementTypeIn(set)) {
			return node
		}
	}
	return null
}

internal fun isComment(node: SyntaxNode): Boolean {
	val elementType = node.type
	return elementType is IElementType && elementType.isComment()
}

internal fun isJavaDoc(node: SyntaxNode): Boolean {
	val elementType = node.type
	return elementType is IElementType && elementType.isJavaDoc()
}

private fun IElementType.isComment(): Boolean {
	// Covers only block and line comments; JavaDoc is checked separately by isJavaDoc, so callers
	// choose whether to skip it.
	return this == JavaTokenType.C_STYLE_COMMENT || this == JavaTokenType.END_OF_LINE_COMMENT
}

private fun IElementType.isJavaDoc(): Boolean {
	return this == JavaDocElementType.DOC_COMMENT
}
