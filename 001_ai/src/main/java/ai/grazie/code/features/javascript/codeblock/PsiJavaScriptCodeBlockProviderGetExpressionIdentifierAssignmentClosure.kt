package ai.grazie.code.features.javascript.codeblock

import ai.grazie.code.insight.psi.elementTypeIn
import fleet.com.intellij.psi.tree.TokenSet
import fleet.com.jetbrains.lang.syntax.SyntaxNode

/**
 * Unlike the other closures this one is a class, because the accepted assignment node types differ
 * per call site.
 */
internal class PsiJavaScriptCodeBlockProviderGetExpressionIdentifierAssignmentClosure(
    private val expectedAssignmentNodeTypes: TokenSet
) : (SyntaxNode) -> Boolean {

    /**
     * Matches nodes whose element type is one of the expected assignment node types.
     */
    override fun invoke(node: SyntaxNode): Boolean = elementTypeIn(node, expectedAssignmentNodeTypes)
}
