/*
 * Predicate that keeps nodes that are not documentation comments; only DOC_COMMENT tokens yield
 * false, so ordinary comments still pass.
 */
package ai.grazie.code.features.javascript.codeblock

import fleet.com.intellij.lang.javascript.JSTokenTypes
import fleet.com.jetbrains.lang.syntax.SyntaxNode

internal object PsiJavaScriptCodeBlockProviderRemoveCommentClosure : (SyntaxNode) -> Boolean {

    override fun invoke(node: SyntaxNode): Boolean {
        return node.type != JSTokenTypes.DOC_COMMENT
    }
}
