/*
 * Predicate that is true when a syntax node's element type is one of the provider's binding node
 * types.
 */
package ai.grazie.code.features.javascript.codeblock

import ai.grazie.code.insight.psi.elementTypeIn
import fleet.com.jetbrains.lang.syntax.SyntaxNode

internal object PsiJavaScriptCodeBlockProviderBindingClosure : (SyntaxNode) -> Boolean {
    override fun invoke(node: SyntaxNode): Boolean = elementTypeIn(node, PsiJavaScriptCodeBlockProvider.bindingNodeTypes)
}
