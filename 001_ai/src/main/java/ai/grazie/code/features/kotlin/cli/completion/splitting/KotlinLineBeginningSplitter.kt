/*
 * Finds line-beginning cut points in a Kotlin syntax tree node by node. Only leaf tokens that are
 * neither whitespace nor comments and start their line's non-blank text produce cuts. Those cuts
 * are computed from the tree's root, which is captured from the first node seen.
 */
package ai.grazie.code.features.kotlin.cli.completion.splitting

import ai.grazie.code.features.common.cli.completion.splitting.CutPoint
import ai.grazie.code.features.common.cli.completion.splitting.SplittingEndStrategy
import ai.grazie.code.features.common.cli.completion.splitting.SplittingStrategy
import ai.grazie.code.features.common.cli.completion.splitting.takeUntilInterruption
import ai.grazie.code.files.model.Documents
import ai.grazie.code.insight.psi.elementTypeIn
import ai.grazie.code.insight.psi.findRoot
import ai.grazie.code.insight.psi.getStartOffsetAsInt
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.org.jetbrains.kotlin.lexer.KtTokens
import kotlin.random.Random

/** Cuts at the beginning of lines: at the first token of each line that is not whitespace or a comment. */
class KotlinLineBeginningSplitter(
    text: String,
    random: Random,
    fastForwardNewlines: Boolean,
    endStrategy: SplittingEndStrategy = SplittingEndStrategy.All,
    randomLineStrategyIntervalMax: Int,
) : KotlinSubSplitter(text, random, fastForwardNewlines, endStrategy, randomLineStrategyIntervalMax) {
    /**
     * The root is taken once from the first node, so one instance must only see nodes of a single
     * tree.
     */
    private lateinit var root: SyntaxNode

    override fun processNode(node: SyntaxNode): List<CutPoint> {
        if (!::root.isInitialized) root = node.findRoot()
        // Only leaves can begin a line's text, and skipping whitespace and comments keeps cuts on
        // code tokens.
        if (node.children.isNotEmpty() || node.elementTypeIn(KtTokens.WHITESPACES) || node.elementTypeIn(KtTokens.COMMENTS)) return emptyList()
        val offset = node.getStartOffsetAsInt()
        if ((Documents.getCurrentLineBeginning(text, offset) until offset).any { !text[it].isWhitespace() }) return emptyList()
        return root.allAvailableCuts(SplittingStrategy.LineBeginning, offset).takeUntilInterruption().toList()
    }
}

/**
 * The four strategies this Kotlin splitting offers; this class produces only LineBeginning.
 */
fun kotlinSplittingStrategies(): Set<SplittingStrategy> = setOf(
    SplittingStrategy.LineBeginning,
    SplittingStrategy.BlockBeginning,
    SplittingStrategy.MiddleOfLine,
    SplittingStrategy.MiddleOfToken,
)
