/*
 * Returns a syntax node's text as a CharSequence through getTextAsStr, and as an object a single
 * shared instance serves every call.
 */
package ai.grazie.code.features.python.completion.providers

import ai.grazie.code.insight.psi.getTextAsStr
import fleet.com.jetbrains.lang.syntax.SyntaxNode

internal object PsiPythonImportsProviderExtractImportContentClosure3 : (SyntaxNode) -> CharSequence {
    override fun invoke(node: SyntaxNode): CharSequence {
        return node.getTextAsStr()
    }
}
