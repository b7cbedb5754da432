/*
 * Predicate that is true for nodes whose element type is not among the binding node types, the
 * negation of the binding check.
 */
package ai.grazie.code.features.javascript.codeblock

import ai.grazie.code.insight.psi.elementTypeIn
import fleet.com.jetbrains.lang.syntax.SyntaxNode

internal object PsiJavaScriptCodeBlockProviderGetClassExpressionDeclarationBeginClosure : (SyntaxNode) -> Boolean {
    override fun invoke(node: SyntaxNode): Boolean = !elementTypeIn(node, PsiJavaScriptCodeBlockProvider.bindingNodeTypes)
}
