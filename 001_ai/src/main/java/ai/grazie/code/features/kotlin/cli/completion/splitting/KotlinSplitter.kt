/*
 * Parses Kotlin text into a syntax tree and turns it into cut points by giving every node to one
 * sub-splitter per configured strategy. Before any cut is made, it rejects text whose tree has a
 * significant error element, or whose top-level children are only comments or blank text. The cuts
 * then pass through several filters. Cuts with an empty middle, or with a suffix that starts in a
 * child scope, are kept only by random draw. Cuts whose first line has a single symbol or only
 * non-alphanumeric symbols are dropped. The sub-splitters and filters all draw from the
 * configuration's random source, so the order of nodes and filters changes the results.
 */
package ai.grazie.code.features.kotlin.cli.completion.splitting

import ai.grazie.code.features.common.cli.completion.splitting.CutPoint
import ai.grazie.code.features.common.cli.completion.splitting.SPLITTING_END_STRATEGY_KEY
import ai.grazie.code.features.common.cli.completion.splitting.SINGLE_LINE_CUT_KEY
import ai.grazie.code.features.common.cli.completion.splitting.SUFFIX_STARTS_IN_THE_CHILD_SCOPE_KEY
import ai.grazie.code.features.common.cli.completion.splitting.SplittingConfiguration
import ai.grazie.code.features.common.cli.completion.splitting.SplittingEndStrategy
import ai.grazie.code.features.common.cli.completion.splitting.SplittingStrategy
import ai.grazie.code.features.common.cli.completion.splitting.TextSplitter
import ai.grazie.code.features.common.cli.completion.splitting.onlyNonAlphanumericSymbolsInTheFirstLine
import ai.grazie.code.features.common.cli.completion.splitting.onlyOneSymbolInTheFirstLine
import ai.grazie.code.features.common.cli.completion.splitting.onTheSameLine
import ai.grazie.code.features.common.cli.completion.splitting.takeUntilInterruption
import ai.grazie.code.files.model.Documents
import ai.grazie.code.insight.psi.elementTypeIn
import ai.grazie.code.insight.psi.getEndOffsetAsInt
import ai.grazie.code.insight.psi.getStartOffsetAsInt

import fleet.com.intellij.psi.TokenType
import fleet.com.jetbrains.lang.parsing.builder.parse2
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.children
import fleet.com.jetbrains.lang.syntax.descendants
import fleet.org.jetbrains.kotlin.KotlinPsiParser
import fleet.org.jetbrains.kotlin.lexer.KtTokens

import org.jetbrains.annotations.VisibleForTesting

object KotlinSplitter : TextSplitter {
  @VisibleForTesting
  override fun createAllCuts(text: String, configuration: SplittingConfiguration.File): List<CutPoint> {
    val tree = parse2(KotlinPsiParser(), text)

    val subSplitters = configuration.strategies.map { strategy ->
      when (strategy) {
        SplittingStrategy.BlockBeginning -> {
          // Block-beginning cuts work only with the All end strategy, so any other end strategy
          // fails here while the sub-splitters are built, before any node is read.
          require(configuration.endStrategy == SplittingEndStrategy.All)
          KotlinBlockBeginningSplitter(
            text,
            configuration.random,
            configuration.fastForwardNewlines,
          )
        }
        SplittingStrategy.LineBeginning ->
          KotlinLineBeginningSplitter(
            text,
            configuration.random,
            configuration.fastForwardNewlines,
            configuration.endStrategy,
            configuration.randomLineStrategyIntervalMax,
          )
        SplittingStrategy.MiddleOfLine ->
          KotlinMiddleOfLineSplitter(
            text,
            configuration.random,
            configuration.fastForwardNewlines,
            configuration.endStrategy,
            configuration.randomLineStrategyIntervalMax,
          )
        SplittingStrategy.MiddleOfToken ->
          KotlinMiddleOfTokenSplitter(
            text,
            configuration.random,
            configuration.fastForwardNewlines,
            configuration.endStrategy,
            configuration.randomLineStrategyIntervalMax,
          )
        else -> throw IllegalArgumentException("Unsupported splitting strategy: $strategy")
      }
    }

    // Kept as a list because the nodes are walked twice, once for the error check and once for cut
    // generation.
    val descendants = tree.descendants().takeUntilInterruption().toList()

    require(descendants.none { significantErrorElement(it, text, configuration.privateDataMarkers) }) {
      "Error elements are not supported"
    }
    require(!onlyCommentOrBlankElements(tree.children().takeUntilInterruption().asIterable())) {
      "The text does not contain any meaningful content, only comments or blank elements"
    }

    // Error nodes are skipped, and each remaining node goes to every sub-splitter in configuration
    // order, so the cuts come out grouped by node.
    return descendants.asSequence().filterNot { it.type == TokenType.ERROR_ELEMENT }.takeUntilInterruption().flatMap { node ->
      subSplitters.flatMap { it.processNode(node) }
    }.filter {
      // A cut with the Immediate end strategy survives with probability emptyMiddleProbability;
      // with 0.2, about one in five is kept. Other cuts pass without using a random draw.
      it[SPLITTING_END_STRATEGY_KEY] != SplittingEndStrategy.Immediate ||
              configuration.random.nextDouble() < configuration.emptyMiddleProbability
    }.filter {
      val suffixStartsInTheChildScope = it[SUFFIX_STARTS_IN_THE_CHILD_SCOPE_KEY]
      // Because && binds tighter than ||, a cut whose flag is null or false always passes. A
      // flagged cut is kept only if it is MiddleOfLine or MiddleOfToken, is single-line, and wins
      // the hangingMiddleProbability draw.
      suffixStartsInTheChildScope != true ||
              (it.type == SplittingStrategy.MiddleOfLine || it.type == SplittingStrategy.MiddleOfToken) &&
              it[SINGLE_LINE_CUT_KEY] == true &&
              configuration.random.nextDouble() < configuration.hangingMiddleProbability
    }.filterNot {
      onlyOneSymbolInTheFirstLine(text, it)
    }.filterNot {
      onlyNonAlphanumericSymbolsInTheFirstLine(text, it)
    }.takeUntilInterruption().toList()
  }

  /**
   * all() is true for an empty sequence, so text with no top-level children is rejected as
   * meaningless.
   */
  private fun onlyCommentOrBlankElements(nodes: Iterable<SyntaxNode>) =
      nodes.all { elementTypeIn(it, KtTokens.COMMENTS) || it.text.isBlank() }

  /**
   * A blank error node never counts. A multi-line error always counts. A single-line error counts
   * unless its line has a private data marker.
   */
  private fun significantErrorElement(node: SyntaxNode, text: String, privateDataMarkers: Set<String>): Boolean =
    node.type == TokenType.ERROR_ELEMENT &&
            node.text.isNotBlank() &&
            run {
              // a multi-line error is always significant
              if (!onTheSameLine(node.getStartOffsetAsInt(), node.getEndOffsetAsInt(), text)) return@run true
              // The start and end offsets are on one line here, so this takes the whole source
              // line around the error.
              val line = text.substring(
                Documents.getCurrentLineBeginning(text, node.getStartOffsetAsInt()),
                Documents.getCurrentLineEndExclusive(text, node.getEndOffsetAsInt(), false)
              )
              // a single-line error is tolerated when its line contains a private data marker
              privateDataMarkers.none { line.contains(it) }
            }
}
