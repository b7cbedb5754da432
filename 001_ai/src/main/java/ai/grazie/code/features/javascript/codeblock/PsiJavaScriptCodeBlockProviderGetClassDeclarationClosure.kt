/*
 * Predicate that rejects only left-brace tokens; every other node type, including whitespace and
 * comments, passes.
 */
package ai.grazie.code.features.javascript.codeblock

import fleet.com.intellij.lang.javascript.JSTokenTypes
import fleet.com.jetbrains.lang.syntax.SyntaxNode

internal object PsiJavaScriptCodeBlockProviderGetClassDeclarationClosure : (SyntaxNode) -> Boolean{
    override fun invoke(node: SyntaxNode): Boolean = node.type != JSTokenTypes.LBRACE
}
