/*
 * Predicate that is true only for whitespace tokens, so every other node, comments included,
 * yields false.
 */
package ai.grazie.code.features.javascript.codeblock

import fleet.com.intellij.lang.javascript.JSTokenTypes
import fleet.com.jetbrains.lang.syntax.SyntaxNode

internal object PsiJavaScriptCodeBlockProviderTrimWhitespacesClosure : (SyntaxNode) -> Boolean {

    override fun invoke(node: SyntaxNode): Boolean {
        return node.type == JSTokenTypes.WHITE_SPACE
    }
}
