/*
 * Returns true for any node except the import keyword token, so a dropWhile or takeWhile over a
 * statement's children stops exactly at that keyword.
 */
package ai.grazie.code.features.python.completion.providers

import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.python.PyTokenTypes

internal object PsiPythonImportsProviderExtractFromImportStatementSourceBeforeImportClosure : (SyntaxNode) -> Boolean {
    override fun invoke(node: SyntaxNode): Boolean {
        return node.type != PyTokenTypes.IMPORT_KEYWORD
    }
}
