/*
 * Predicate that is true for nodes whose element type is one of the binding node types shared by
 * the provider's closures.
 */
package ai.grazie.code.features.javascript.codeblock

import ai.grazie.code.insight.psi.elementTypeIn
import fleet.com.jetbrains.lang.syntax.SyntaxNode

internal object PsiJavaScriptCodeBlockProviderGetFunctionExpressionDeclarationBindingClosure : (SyntaxNode) -> Boolean {
    override fun invoke(node: SyntaxNode): Boolean = elementTypeIn(node, PsiJavaScriptCodeBlockProvider.bindingNodeTypes)
}
