package ai.grazie.code.features.kotlin.cli.completion.splitting

import ai.grazie.code.features.common.cli.completion.splitting.CutPoint
import ai.grazie.code.features.common.cli.completion.splitting.SplittingEndStrategy
import ai.grazie.code.features.common.cli.completion.splitting.SplittingStrategy
import ai.grazie.code.features.common.cli.completion.splitting.allCutPoints
import ai.grazie.code.features.common.cli.completion.splitting.singleOrRandom
import ai.grazie.code.features.common.cli.completion.splitting.takeUntilInterruption
import ai.grazie.code.insight.psi.findRoot
import ai.grazie.code.insight.psi.elementTypeIn
import ai.grazie.code.insight.psi.getEndOffsetAsInt
import ai.grazie.code.insight.psi.getStartOffsetAsInt
import ai.grazie.code.insight.psi.getTextAsStr
import ai.grazie.code.insight.psi.isInheritorOfAny
import ai.grazie.nlp.tokenizer.word.StandardWordTokenizer
import ai.grazie.text.TextRange
import fleet.com.intellij.psi.tree.TokenSet
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.children
import fleet.org.jetbrains.kotlin.KtNodeTypes
import fleet.org.jetbrains.kotlin.lexer.KtTokens
import kotlin.random.Random

/**
 * A [KotlinSubSplitter] that splits files in the middle of tokens.
 *
 * The splitter finds the root of the parse tree on the first [processNode] invocation. Then, following [processNode]
 * invocations calculate possible cut offset points based on the [root] and the current node.
 *
 * ### Processing
 * #### [root]
 * On first [processNode] invocation, [root] is set based on the current node.
 * #### `Comments`
 * Comments are tokenized and each token of the comment is processed based on their offset in the comment.
 * #### `Strings`
 * Strings are always skipped.
 * #### Others
 * Tokens within other nodes without children are processed on the leaf level. Elsewhere the passed node is simply
 * skipped.
 *
 * @see allAvailableCuts
 */
class KotlinMiddleOfTokenSplitter(
    text: String,
    random: Random,
    fastForwardNewlines: Boolean,
    endStrategy: SplittingEndStrategy = SplittingEndStrategy.All,
    randomLineStrategyIntervalMax: Int
) : KotlinSubSplitter(text, random, fastForwardNewlines, endStrategy, randomLineStrategyIntervalMax) {
	/**
	 * Set lazily from the first node seen, so every later node is assumed to belong to the same
	 * tree.
	 */
	private lateinit var root: SyntaxNode

	private val comments = KtTokens.COMMENTS
	private val strings = TokenSet.create(KtNodeTypes.STRING_TEMPLATE)
	private val nodesToSkip = TokenSet.orSet(comments, strings)

	override fun processNode(node: SyntaxNode): List<CutPoint> {
		if (!::root.isInitialized) root = node.findRoot()

		return when {
			node.elementTypeIn(comments) -> node.processComment()
			node.elementTypeIn(strings) -> emptyList()
			// Leaf tokens inside comments or strings are skipped because those are handled whole,
			// or ignored, by the branches above.
			node.children().none() && !node.isInheritorOfAny(nodesToSkip) ->
				TextRange(node.getStartOffsetAsInt(), node.getEndOffsetAsInt()).processRange()
			else -> emptyList()
		}
	}

	private fun TextRange.processRange(): List<CutPoint> {
		// Only interior offsets are cut, so a token shorter than two characters has none; for
		// example, range [10,13) yields offsets 11 and 12.
		if (length < 2) return emptyList()
		val offsets = (start + 1 until endExclusive).toList()

		// Depending on the strategy, either every interior offset is kept or at most one random
		// offset is picked.
		val processedOffsets = if (allCutPoints()) offsets else listOfNotNull(offsets.singleOrRandom(random))
		return processedOffsets.flatMap { it.processOffset() }
	}

	private fun Int.processOffset(): List<CutPoint> {
		// Rejects offsets next to whitespace, so a cut always splits a token with characters on
		// both sides.
		if (!betweenNonWhiteSpaces(this)) return emptyList()
		return root.allAvailableCuts(SplittingStrategy.MiddleOfToken, this).takeUntilInterruption().toList()
	}

	private fun SyntaxNode.processComment(): List<CutPoint> {
		require(
			type == KtTokens.EOL_COMMENT || type == KtTokens.BLOCK_COMMENT
				|| type == KtTokens.SHEBANG_COMMENT || type == KtTokens.DOC_COMMENT
		)

		val content = getTextAsStr()
		val words = StandardWordTokenizer.tokenize(content)

		// Word intervals are relative to the comment, so the comment start is added to turn them
		// into file offsets.
		return words.flatMap { word ->
			getStartOffsetAsInt().let { commentStart ->
				TextRange(
					commentStart + word.interval.start,
					commentStart + word.interval.start + word.interval.length
				).processRange()
			}
		}
	}

	/**
	 * Offsets 0 and text.length are rejected because each lacks a character on one side.
	 */
	private fun betweenNonWhiteSpaces(offset: Int): Boolean =
		if (offset in 1..text.length - 1) !text[offset - 1].isWhitespace() && !text[offset].isWhitespace()
		else false
}
