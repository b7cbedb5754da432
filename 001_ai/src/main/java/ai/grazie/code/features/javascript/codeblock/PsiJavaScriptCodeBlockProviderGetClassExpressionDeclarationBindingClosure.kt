/*
 * Predicate that is true when a node's element type is in the provider's binding node types, the
 * inverse of the declaration-begin check.
 */
package ai.grazie.code.features.javascript.codeblock

import ai.grazie.code.insight.psi.elementTypeIn
import fleet.com.jetbrains.lang.syntax.SyntaxNode

internal object PsiJavaScriptCodeBlockProviderGetClassExpressionDeclarationBindingClosure : (SyntaxNode) -> Boolean {
    override fun invoke(node: SyntaxNode): Boolean = elementTypeIn(node, PsiJavaScriptCodeBlockProvider.bindingNodeTypes)
}
