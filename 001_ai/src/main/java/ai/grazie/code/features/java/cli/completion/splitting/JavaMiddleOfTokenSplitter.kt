/*
 * Produces middle-of-token cut points for a Java syntax tree, node by node. Leaf code tokens and
 * single words inside comments become text ranges, and each range yields offsets strictly inside
 * it, while string literals yield nothing. Either every inner offset or one random offset is kept,
 * depending on allCutPoints. Only offsets between two non-whitespace characters reach
 * allAvailableCuts, which uses the root captured from the first node.
 */
package ai.grazie.code.features.java.cli.completion.splitting

import ai.grazie.code.features.common.cli.completion.splitting.CutPoint
import ai.grazie.code.features.common.cli.completion.splitting.SplittingEndStrategy
import ai.grazie.code.features.common.cli.completion.splitting.SplittingStrategy
import ai.grazie.code.features.common.cli.completion.splitting.allCutPoints
import ai.grazie.code.features.common.cli.completion.splitting.singleOrRandom
import ai.grazie.code.features.common.cli.completion.splitting.takeUntilInterruption
import ai.grazie.code.insight.psi.elementTypeIn
import ai.grazie.code.insight.psi.endOffsetAsInt
import ai.grazie.code.insight.psi.findRoot
import ai.grazie.code.insight.psi.isInheritorOfAny
import ai.grazie.code.insight.psi.startOffsetAsInt
import ai.grazie.code.insight.psi.textAsStr
import ai.grazie.nlp.tokenizer.word.StandardWordTokenizer
import ai.grazie.text.TextRange

import fleet.com.intellij.psi.impl.source.BasicJavaDocElementType
import fleet.com.intellij.psi.java.JavaTokenType
import fleet.com.intellij.psi.tree.TokenSet
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.children

import kotlin.random.Random

class JavaMiddleOfTokenSplitter(
  text: String,
  random: Random,
  fastForwardNewlines: Boolean,
  endStrategy: SplittingEndStrategy = SplittingEndStrategy.All,
  randomLineStrategyIntervalMax: Int,
) : JavaSubSplitter(text, random, fastForwardNewlines, endStrategy, randomLineStrategyIntervalMax) {
  private val comments = TokenSet.create(
    BasicJavaDocElementType.DOC_COMMENT,
    JavaTokenType.END_OF_LINE_COMMENT,
    JavaTokenType.C_STYLE_COMMENT
  )

  private val strings = TokenSet.create(
    JavaTokenType.STRING_LITERAL,
    JavaTokenType.TEXT_BLOCK_LITERAL
  )

  private val nodesToSkip = TokenSet.orSet(comments, strings)

  private lateinit var root: SyntaxNode

  override fun processNode(node: SyntaxNode): List<CutPoint> {
    if (!this::root.isInitialized) {
      root = findRoot(node)
    }

    if (node.elementTypeIn(comments)) {
      return processComment(node)
    }

    // String literals yield no cuts here, and the leaf check below also skips leaves matched
    // against them.
    if (node.elementTypeIn(strings)) {
      return emptyList()
    }

    if (node.children.none() && !node.isInheritorOfAny(nodesToSkip)) {
      return processRange(range = TextRange(node.startOffsetAsInt, node.endOffsetAsInt))
    }

    return emptyList()
  }

  private fun processRange(range: TextRange): List<CutPoint> {
    // A range shorter than two characters has no offset strictly inside it.
    if (range.length < 2) {
      return emptyList()
    }

    // The bounds are excluded, so a token spanning 5 to 9 gives offsets 6, 7 and 8.
    val offsets = (range.start + 1 until range.endExclusive).toList()
    // When not every cut point is wanted, at most one offset is chosen through the shared random,
    // and listOfNotNull drops a null pick.
    val candidates = if (allCutPoints()) offsets else listOfNotNull(offsets.singleOrRandom(random))
    return candidates.flatMap(::processOffset)
  }

  private fun processOffset(offset: Int): List<CutPoint> {
    // Whitespace next to the offset means the cut would not split a token.
    if (!betweenNonWhiteSpaces(offset)) {
      return emptyList()
    }

    return allAvailableCuts(
      root = root,
      strategy = SplittingStrategy.MiddleOfToken,
      offset = offset
    ).takeUntilInterruption().toList()
  }

  private fun processComment(node: SyntaxNode): List<CutPoint> {
    require(
      node.type == BasicJavaDocElementType.DOC_COMMENT
        || node.type == JavaTokenType.END_OF_LINE_COMMENT
        || node.type == JavaTokenType.C_STYLE_COMMENT
    )

    val content = node.textAsStr
    val tokens = StandardWordTokenizer.tokenize(text = content)

    // Each word's comment-relative interval is shifted by the node start so that processRange
    // works on absolute offsets.
    return tokens.flatMap { token ->
      val startOffset = (node.startOffsetAsInt + token.interval.start)
      processRange(range = TextRange(startOffset, startOffset + token.interval.length))
    }
  }

  private fun betweenNonWhiteSpaces(offset: Int) =
    if (offset < 1 || offset > text.length - 1) {
      false
    } else {
      !text[offset - 1].isWhitespace() && !text[offset].isWhitespace()
    }
}
