package ai.grazie.code.features.kotlin.cli.completion.splitting

import ai.grazie.code.features.common.cli.completion.splitting.CutPoint
import ai.grazie.code.features.common.cli.completion.splitting.SplittingEndStrategy
import ai.grazie.code.features.common.cli.completion.splitting.SplittingStrategy
import ai.grazie.code.features.common.cli.completion.splitting.buildLineBounds
import ai.grazie.code.features.common.cli.completion.splitting.isInsideLine
import ai.grazie.code.features.common.cli.completion.splitting.takeUntilInterruption
import ai.grazie.code.insight.psi.findRoot
import ai.grazie.code.insight.psi.elementTypeIn
import ai.grazie.code.insight.psi.getEndOffsetAsInt
import ai.grazie.code.insight.psi.getStartOffsetAsInt
import ai.grazie.code.insight.psi.getTextAsStr
import ai.grazie.code.insight.psi.isInheritorOfAny
import ai.grazie.nlp.tokenizer.word.StandardWordTokenizer
import fleet.com.intellij.psi.tree.TokenSet
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.children
import fleet.org.jetbrains.kotlin.KtNodeTypes
import fleet.org.jetbrains.kotlin.lexer.KtTokens
import kotlin.random.Random

/**
 * A [KotlinSubSplitter] that splits files in the middle of lines.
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
 * Only the start and the end boundaries of strings are processed.
 * #### Others
 * Any leaf node of the parse tree is processed only if its start offset is inside a line.
 *
 * @see allAvailableCuts
 */
class KotlinMiddleOfLineSplitter(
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

	private val bounds = text.buildLineBounds()
	private val comments = KtTokens.COMMENTS
	private val strings = TokenSet.create(KtNodeTypes.STRING_TEMPLATE)
	private val nodesToSkip = TokenSet.orSet(comments, strings)

	override fun processNode(node: SyntaxNode): List<CutPoint> {
		// Only the first call sets the root; any later node from another tree would still be cut
		// against this root.
		if (!::root.isInitialized) root = node.findRoot()

		return when {
			node.elementTypeIn(comments) -> node.processComment()
			node.elementTypeIn(strings) -> node.processStringTemplate()
			else -> {
				// Only leaves are cut here, and leaves nested inside comments or strings are
				// excluded because those have their own branches above.
				if (node.children().none()
					&& node.getStartOffsetAsInt().isInsideLine(bounds)
					&& !node.isInheritorOfAny(nodesToSkip)
				)
					node.getStartOffsetAsInt().processOffset()
				else emptyList()
			}
		}
	}

	/**
	 * Stops at the first interruption, so cuts after it for this offset are dropped.
	 */
	private fun Int.processOffset(): List<CutPoint> =
		root.allAvailableCuts(SplittingStrategy.MiddleOfLine, this).takeUntilInterruption().toList()

	private fun SyntaxNode.processComment(): List<CutPoint> {
		require(
			type == KtTokens.EOL_COMMENT || type == KtTokens.BLOCK_COMMENT
				|| type == KtTokens.SHEBANG_COMMENT || type == KtTokens.DOC_COMMENT
		)

		val content = getTextAsStr()
		val words = StandardWordTokenizer.tokenize(content)
		// These are line bounds of the comment text itself, so word offsets are checked relative
		// to the comment before being shifted to file offsets.
		val bounds = content.buildLineBounds()

		return words.flatMap { word ->
			if (word.interval.start.isInsideLine(bounds)) {
				(getStartOffsetAsInt() + word.interval.start).processOffset()
			} else emptyList()
		}
	}

	private fun SyntaxNode.processStringTemplate(): List<CutPoint> {
		require(type == KtNodeTypes.STRING_TEMPLATE)

		// A linked set keeps the offsets in order and drops duplicates, for example when the
		// closing quote starts exactly where the opening quote ends in an empty string.
		val printed = linkedSetOf<Int>()
		children().firstOrNull()?.run {
			if (type == KtTokens.OPEN_QUOTE) {
				printed.add(getStartOffsetAsInt())
				// The end of the opening quote is the first content offset, giving a cut just
				// inside the string.
				printed.add(getEndOffsetAsInt())
			}
		}
		children().lastOrNull()?.run {
			if (type == KtTokens.CLOSING_QUOTE) printed.add(getStartOffsetAsInt())
		}

		// Uses the file-level bounds here, because these offsets are already absolute.
		return printed.flatMap {
			if (it.isInsideLine(bounds)) it.processOffset() else emptyList()
		}
	}
}
