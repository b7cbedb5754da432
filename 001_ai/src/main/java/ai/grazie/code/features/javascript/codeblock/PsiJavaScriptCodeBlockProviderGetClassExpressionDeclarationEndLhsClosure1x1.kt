/*
 * Predicate that is true for every node except a class expression; it is false only when the node
 * type equals CLASS_EXPRESSION.
 */
package ai.grazie.code.features.javascript.codeblock

import fleet.com.intellij.lang.javascript.BasicJavaScriptStubElementTypes
import fleet.com.jetbrains.lang.syntax.SyntaxNode

internal object PsiJavaScriptCodeBlockProviderGetClassExpressionDeclarationEndLhsClosure1x1 : (SyntaxNode) -> Boolean {
    override fun invoke(node: SyntaxNode): Boolean = node.type != BasicJavaScriptStubElementTypes.CLASS_EXPRESSION
}
