/*
 * Returns true while a node's element type lies outside the given begin token set, so a scan using
 * it stops at the first node whose type is in that set.
 */
package ai.grazie.code.features.python.completion.providers

import ai.grazie.code.insight.psi.elementTypeIn
import fleet.com.intellij.psi.tree.TokenSet
import fleet.com.jetbrains.lang.syntax.SyntaxNode

internal class PsiPythonImportsProviderExtractImportContentClosure(private val beginNodeTypes: TokenSet) : (SyntaxNode) -> Boolean {
    override fun invoke(node: SyntaxNode): Boolean {
        return !node.elementTypeIn(beginNodeTypes)
    }
}
