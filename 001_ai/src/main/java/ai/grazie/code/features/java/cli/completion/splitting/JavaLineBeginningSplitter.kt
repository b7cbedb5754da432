/*
 * Finds cut points for Java completion samples where the cut begins at the first real token of a
 * line. processNode is called once per syntax node. It records the tree root on the first call and
 * ignores inner nodes, whitespace, comments and Javadoc. It keeps a leaf only when nothing but
 * whitespace stands between the start of its line and the leaf, and then takes the available cuts
 * at that offset until an interruption. javaSplittingStrategies names four splitting strategies.
 */
package ai.grazie.code.features.java.cli.completion.splitting

import ai.grazie.code.features.common.cli.completion.splitting.CutPoint
import ai.grazie.code.features.common.cli.completion.splitting.SplittingEndStrategy
import ai.grazie.code.features.common.cli.completion.splitting.SplittingStrategy
import ai.grazie.code.features.common.cli.completion.splitting.takeUntilInterruption
import ai.grazie.code.files.model.Documents
import ai.grazie.code.insight.psi.findRoot
import ai.grazie.code.insight.psi.startOffsetAsInt
import fleet.com.intellij.psi.java.JavaTokenType
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import kotlin.random.Random

/**
 * Cuts at the beginning of lines: at the first token of each line that is not whitespace or a
 * comment.
 */
class JavaLineBeginningSplitter(
    text: String,
    random: Random,
    fastForwardNewlines: Boolean,
    endStrategy: SplittingEndStrategy = SplittingEndStrategy.All,
    randomLineStrategyIntervalMax: Int,
) : JavaSubSplitter(text, random, fastForwardNewlines, endStrategy, randomLineStrategyIntervalMax) {
    /**
     * This is found from the first node seen and reused afterwards, so every later node is treated
     * as part of that same tree.
     */
    private lateinit var root: SyntaxNode

    override fun processNode(node: SyntaxNode): List<CutPoint> {
        if (!this::root.isInitialized) root = findRoot(node)
        // Only leaves can start a cut.
        if (node.children.isNotEmpty() || node.type == JavaTokenType.WHITE_SPACE || isComment(node) || isJavaDoc(node)) return emptyList()
        val offset = node.startOffsetAsInt
        val lineBeginning = Documents.getCurrentLineBeginning(text, offset)
        // Example: in "    return x;" the leaf `return` at offset 4 has only spaces before it and
        // passes, while `x` has "return " before it and yields nothing.
        if ((lineBeginning until offset).any { !text[it].isWhitespace() }) return emptyList()
        // Cuts are kept until the first interruption, and the list is built before returning.
        return allAvailableCuts(root, SplittingStrategy.LineBeginning, offset).takeUntilInterruption().toList()
    }
}

fun javaSplittingStrategies(): Set<SplittingStrategy> = setOf(
    SplittingStrategy.LineBeginning,
    SplittingStrategy.BlockBeginning,
    SplittingStrategy.MiddleOfLine,
    SplittingStrategy.MiddleOfToken,
)
