/*
 * Predicate that is true for any syntax node except a left-brace token, so it turns false at an
 * opening brace.
 */
package ai.grazie.code.features.javascript.codeblock

import fleet.com.intellij.lang.javascript.JSTokenTypes
import fleet.com.jetbrains.lang.syntax.SyntaxNode

internal object PsiJavaScriptCodeBlockProviderGetClassBodyClosure2 : (SyntaxNode) -> Boolean {
    override fun invoke(node: SyntaxNode): Boolean = node.type != JSTokenTypes.LBRACE
}
