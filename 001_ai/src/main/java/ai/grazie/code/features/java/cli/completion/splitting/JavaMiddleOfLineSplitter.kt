/*
 * Produces middle-of-line cut points for a Java syntax tree, one syntax node at a time.
 * processNode sends comments, string literals and other leaf nodes to their own handlers. Each
 * handler turns candidate text offsets into cuts through processOffset and the inherited
 * allAvailableCuts. The tree root is captured from the first node seen and reused for every later
 * call, so one instance serves one text.
 */
package ai.grazie.code.features.java.cli.completion.splitting

import ai.grazie.code.features.common.cli.completion.splitting.CutPoint
import ai.grazie.code.features.common.cli.completion.splitting.SplittingEndStrategy
import ai.grazie.code.features.common.cli.completion.splitting.SplittingStrategy
import ai.grazie.code.features.common.cli.completion.splitting.buildLineBounds
import ai.grazie.code.features.common.cli.completion.splitting.isInsideLine
import ai.grazie.code.features.common.cli.completion.splitting.takeUntilInterruption
import ai.grazie.code.insight.psi.elementTypeIn
import ai.grazie.code.insight.psi.endOffsetAsInt
import ai.grazie.code.insight.psi.findRoot
import ai.grazie.code.insight.psi.isInheritorOfAny
import ai.grazie.code.insight.psi.startOffsetAsInt
import ai.grazie.code.insight.psi.textAsStr
import ai.grazie.nlp.tokenizer.word.StandardWordTokenizer

import fleet.com.intellij.psi.impl.source.BasicJavaDocElementType
import fleet.com.intellij.psi.java.JavaTokenType
import fleet.com.intellij.psi.tree.TokenSet
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.children

import java.util.TreeMap

import kotlin.random.Random

class JavaMiddleOfLineSplitter(
  text: String,
  random: Random,
  fastForwardNewlines: Boolean,
  endStrategy: SplittingEndStrategy = SplittingEndStrategy.All,
  randomLineStrategyIntervalMax: Int
) : JavaSubSplitter(text, random, fastForwardNewlines, endStrategy, randomLineStrategyIntervalMax) {
  /**
   * Line bounds of the whole text, built once, against which isInsideLine checks absolute offsets
   * of code leaves and string literals.
   */
  private val bounds: TreeMap<Int, Int> = buildLineBounds(text)

  private val comments = TokenSet.create(
    BasicJavaDocElementType.DOC_COMMENT,
    JavaTokenType.END_OF_LINE_COMMENT,
    JavaTokenType.C_STYLE_COMMENT
  )

  private val strings = TokenSet.create(
    JavaTokenType.STRING_LITERAL,
    JavaTokenType.TEXT_BLOCK_LITERAL
  )

  /**
   * Union of comment and string types, used to drop leaves that isInheritorOfAny matches against
   * them, since those are handled as whole nodes.
   */
  private val nodesToSkip = TokenSet.orSet(comments, strings)

  /**
   * Set once from the first processed node and never reset, so all later nodes must belong to the
   * same tree.
   */
  private lateinit var root: SyntaxNode

  override fun processNode(node: SyntaxNode): List<CutPoint> {
    if (!this::root.isInitialized) {
      root = findRoot(node)
    }

    if (node.elementTypeIn(comments)) {
      return processComment(node)
    }

    if (node.elementTypeIn(strings)) {
      return processStringTemplate(node)
    }

    // Only childless nodes qualify, and the cut is tried at the leaf's start offset.
    if (node.children.none() && node.startOffsetAsInt.isInsideLine(bounds) && !node.isInheritorOfAny(nodesToSkip)) {
      return processOffset(offset = node.startOffsetAsInt)
    }

    return emptyList()
  }

  /**
   * Cuts are collected until takeUntilInterruption stops the sequence, so later cuts may be
   * dropped.
   */
  private fun processOffset(offset: Int): List<CutPoint> =
    allAvailableCuts(
      root = root,
      strategy = SplittingStrategy.MiddleOfLine,
      offset = offset
    ).takeUntilInterruption().toList()

  private fun processComment(node: SyntaxNode): List<CutPoint> {
    require(
      node.type == BasicJavaDocElementType.DOC_COMMENT
        || node.type == JavaTokenType.END_OF_LINE_COMMENT
        || node.type == JavaTokenType.C_STYLE_COMMENT
    )

    val content = node.textAsStr
    val tokens = StandardWordTokenizer.tokenize(text = content)
    // These bounds are relative to the comment's own text, matching the token intervals, and
    // deliberately shadow the whole-text bounds field.
    val bounds = buildLineBounds(text = content)

    return tokens.flatMap { token ->
      val startOffset = token.interval.start
      if (startOffset.isInsideLine(bounds)) {
        // The token offset is relative to the comment, so the node start is added; a comment at
        // offset 100 with a word at 3 yields a cut at 103.
        processOffset(offset = (node.startOffsetAsInt + startOffset))
      } else {
        emptyList()
      }
    }
  }

  private fun processStringTemplate(node: SyntaxNode): List<CutPoint> {
    require(
      node.type == JavaTokenType.STRING_LITERAL
        || node.type == JavaTokenType.TEXT_BLOCK_LITERAL
    )

    // A text block opens with three quotes, any other literal with one.
    val quotes = if (text.startsWith("\"\"\"", startIndex = node.startOffsetAsInt)) 3 else 1

    // Candidate offsets are before the literal, after its opening quotes and before its closing
    // quotes; for "abc" spanning 10 to 15 they are 10, 11 and 14. The set drops duplicates, so the
    // empty literal "" at 10 to 12 gives only 10 and 11.
    val offsets = setOf(
      node.startOffsetAsInt,
      node.startOffsetAsInt + quotes,
      node.endOffsetAsInt - quotes
    )

    return offsets.flatMap { offset ->
      if (offset.isInsideLine(bounds)) {
        processOffset(offset = offset)
      } else {
        emptyList()
      }
    }
  }
}
