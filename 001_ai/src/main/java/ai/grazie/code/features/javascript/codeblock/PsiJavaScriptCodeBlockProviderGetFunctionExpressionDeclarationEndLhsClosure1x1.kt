/*
 * Predicate that is true for every node except a function expression; it compares element types,
 * not node text.
 */
package ai.grazie.code.features.javascript.codeblock

import fleet.com.intellij.lang.javascript.JSStubElementTypes
import fleet.com.jetbrains.lang.syntax.SyntaxNode

internal object PsiJavaScriptCodeBlockProviderGetFunctionExpressionDeclarationEndLhsClosure1x1 : (SyntaxNode) -> Boolean {
    override fun invoke(node: SyntaxNode): Boolean = node.type != JSStubElementTypes.FUNCTION_EXPRESSION
}
