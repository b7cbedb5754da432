/*
 * Predicate that is true for every node except a left-brace token, tested by type identity against
 * JSTokenTypes.LBRACE.
 */
package ai.grazie.code.features.javascript.codeblock

import fleet.com.intellij.lang.javascript.JSTokenTypes
import fleet.com.jetbrains.lang.syntax.SyntaxNode

internal object PsiJavaScriptCodeBlockProviderGetClassExpressionDeclarationEndRhsClosure1x1 : (SyntaxNode) -> Boolean {
    override fun invoke(node: SyntaxNode): Boolean = node.type != JSTokenTypes.LBRACE
}
