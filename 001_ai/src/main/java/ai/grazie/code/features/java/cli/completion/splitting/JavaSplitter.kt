/*
 * Parses Java source into a syntax tree, rejects input that has significant error nodes or only
 * comments and blanks at the top level, then runs every configured strategy's splitter over each
 * tree node and filters the collected cut points. All splitters get the same text, random source
 * and configuration values. The same random source is also used by the post-filters, so which cuts
 * survive depends on the order in which nodes and cuts are visited. Traversal and each filter
 * stage pass through takeUntilInterruption.
 */
package ai.grazie.code.features.java.cli.completion.splitting

import ai.grazie.code.features.common.cli.completion.splitting.CutPoint
import ai.grazie.code.features.common.cli.completion.splitting.SINGLE_LINE_CUT_KEY
import ai.grazie.code.features.common.cli.completion.splitting.SPLITTING_END_STRATEGY_KEY
import ai.grazie.code.features.common.cli.completion.splitting.SUFFIX_STARTS_IN_THE_CHILD_SCOPE_KEY
import ai.grazie.code.features.common.cli.completion.splitting.SplittingConfiguration
import ai.grazie.code.features.common.cli.completion.splitting.SplittingEndStrategy
import ai.grazie.code.features.common.cli.completion.splitting.SplittingStrategy
import ai.grazie.code.features.common.cli.completion.splitting.TextSplitter
import ai.grazie.code.features.common.cli.completion.splitting.onTheSameLine
import ai.grazie.code.features.common.cli.completion.splitting.onlyNonAlphanumericSymbolsInTheFirstLine
import ai.grazie.code.features.common.cli.completion.splitting.onlyOneSymbolInTheFirstLine
import ai.grazie.code.features.common.cli.completion.splitting.takeUntilInterruption
import ai.grazie.code.features.java.JavaPsiParser
import ai.grazie.code.files.model.Documents
import ai.grazie.code.insight.psi.elementTypeIn
import ai.grazie.code.insight.psi.getEndOffsetAsInt
import ai.grazie.code.insight.psi.getStartOffsetAsInt

import fleet.com.intellij.psi.TokenType
import fleet.com.intellij.psi.impl.source.BasicJavaDocElementType
import fleet.com.intellij.psi.java.JavaDocTokenType
import fleet.com.intellij.psi.java.JavaTokenType
import fleet.com.intellij.psi.tree.TokenSet
import fleet.com.jetbrains.lang.parsing.builder.parse2
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.children
import fleet.com.jetbrains.lang.syntax.descendants

import org.jetbrains.annotations.VisibleForTesting

/**
 * A splitter that processes a Java source code text and returns all possible cut points.
 *
 * Supported splitting strategies: block beginning, line beginning, middle of line and middle of token.
 * The resulting cuts are post-processed to sample empty and hanging middle cuts.
 */
object JavaSplitter : TextSplitter {
    /**
     * Splitters are built before the text is validated. An unsupported strategy, or BlockBeginning
     * paired with an end strategy other than All, therefore throws IllegalArgumentException even
     * for text that would later be rejected.
     */
    @VisibleForTesting
    override fun createAllCuts(text: String, configuration: SplittingConfiguration.File): List<CutPoint> {
        // The text is parsed once, and the tree is shared by validation and cut generation.
        val psiTree = parse2(JavaPsiParser(), text)

        // One splitter is created per list entry, in list order. A strategy listed twice yields
        // two splitters, and each of them processes every node.
        val splitters = configuration.strategies.map { strategy ->
            when (strategy) {
                SplittingStrategy.BlockBeginning -> {
                    // require throws IllegalArgumentException here, so BlockBeginning only works
                    // with end strategy All.
                    require(configuration.endStrategy == SplittingEndStrategy.All)
                    JavaBlockBeginningSplitter(text, configuration.random, configuration.fastForwardNewlines)
                }

                SplittingStrategy.LineBeginning ->
                    JavaLineBeginningSplitter(
                        text,
                        configuration.random,
                        configuration.fastForwardNewlines,
                        configuration.endStrategy,
                        configuration.randomLineStrategyIntervalMax
                    )

                SplittingStrategy.MiddleOfLine ->
                    JavaMiddleOfLineSplitter(
                        text,
                        configuration.random,
                        configuration.fastForwardNewlines,
                        configuration.endStrategy,
                        configuration.randomLineStrategyIntervalMax
                    )

                SplittingStrategy.MiddleOfToken ->
                    JavaMiddleOfTokenSplitter(
                        text,
                        configuration.random,
                        configuration.fastForwardNewlines,
                        configuration.endStrategy,
                        configuration.randomLineStrategyIntervalMax
                    )

                else -> throw IllegalArgumentException("Unsupported splitting strategy: $strategy")
            }
        }

        // The descendants are collected into a list because they are traversed twice: once by the
        // error check and once by cut generation.
        val tree = psiTree.descendants()
            .takeUntilInterruption()
            .toList()

        // One significant error node anywhere rejects the whole text, so no cuts are produced for
        // it.
        if (tree.any { significantErrorElement(it, text, configuration.privateDataMarkers) }) {
            throw IllegalArgumentException("Error elements are not supported")
        }
        // Only the root's direct children are checked. A root with no children also counts as only
        // comments or blanks, because all is true for an empty iterable.
        if (onlyCommentOrBlankElements(psiTree.children().takeUntilInterruption().asIterable())) {
            throw IllegalArgumentException("The text does not contain any meaningful content, only comments or blank elements")
        }

        // Error nodes that passed validation (blank ones, or ones on a line holding a private data
        // marker) are skipped. For each remaining node, the cuts of all splitters are appended in
        // splitter order. Random draws happen only for cuts that reach a probability test. For
        // example, with emptyMiddleProbability 0.3, an Immediate cut is kept when nextDouble
        // returns below 0.3.
        val allCuts = tree.asSequence()
            .filterNot { it.type == TokenType.ERROR_ELEMENT }
            .takeUntilInterruption()
            .flatMap { cutNode ->
                splitters.flatMap { splitter -> splitter.processNode(cutNode) }
            }
            .filter {
                // cuts with an immediate end are kept only with the empty middle probability
                it[SPLITTING_END_STRATEGY_KEY] != SplittingEndStrategy.Immediate ||
                        configuration.random.nextDouble() < configuration.emptyMiddleProbability
            }
            .filter { cut ->
                // cuts whose suffix starts in a child scope are kept only as single-line middle cuts,
                // sampled with the hanging middle probability
                cut[SUFFIX_STARTS_IN_THE_CHILD_SCOPE_KEY] != true ||
                        ((cut.type == SplittingStrategy.MiddleOfLine || cut.type == SplittingStrategy.MiddleOfToken) &&
                                cut[SINGLE_LINE_CUT_KEY] == true &&
                                configuration.random.nextDouble() < configuration.hangingMiddleProbability)
            }
            .filterNot { cut ->
                // drop cuts whose first suffix line has a single symbol or only non-alphanumeric symbols
                onlyOneSymbolInTheFirstLine(text, cut) ||
                        onlyNonAlphanumericSymbolsInTheFirstLine(text, cut)
            }
            .takeUntilInterruption()
            .toList()

        return allCuts
    }

    /**
     * Whether all the nodes are comments, javadoc tokens, whitespace or blank text.
     */
    private fun onlyCommentOrBlankElements(nodes: Iterable<SyntaxNode>): Boolean {
        // The set is rebuilt on every call. It covers doc comments, line and block comments,
        // whitespace and every javadoc token.
        val comments =
            TokenSet.orSet(
                TokenSet.create(
                    BasicJavaDocElementType.DOC_COMMENT,
                    JavaTokenType.END_OF_LINE_COMMENT,
                    JavaTokenType.C_STYLE_COMMENT,
                    TokenType.WHITE_SPACE),
                JavaDocTokenType.ALL_JAVADOC_TOKENS
            )

        return nodes.all {
            it.elementTypeIn(comments) || it.text.isBlank()
        }
    }

    /**
     * Non-error nodes and blank error nodes never count. An error node spanning more than one line
     * always counts. A single-line error counts unless its full line contains one of the private
     * data markers. With an empty marker set, every non-blank single-line error counts, because
     * none returns true.
     */
    private fun significantErrorElement(node: SyntaxNode, text: String, privateDataMarkers: Set<String>): Boolean {
        if (node.type != TokenType.ERROR_ELEMENT) return false
        if (node.text.isBlank()) return false
        if (!onTheSameLine(node.getStartOffsetAsInt(), node.getEndOffsetAsInt(), text)) return true
        // a potential leftover of private data substitution
        val line = text.substring(
            Documents.getCurrentLineBeginning(text, node.getStartOffsetAsInt()),
            Documents.getCurrentLineEndExclusive(text, node.getEndOffsetAsInt(), false)
        )
        // The line runs from the start of the node's line to the end of its line. Markers are
        // matched as plain substrings anywhere in that line, not only inside the node.
        return privateDataMarkers.none { line.contains(it) }
    }
}
