/*
 * A predicate that accepts only JavaScript string-literal tokens, matched by exact token type;
 * other nodes return false.
 */
package ai.grazie.code.ml.fuzzy.resolve.utils

import fleet.com.intellij.lang.javascript.JSTokenTypes
import fleet.com.jetbrains.lang.syntax.SyntaxNode

object ImportInfoCompanionBuildPackageNodeClosure5 : (SyntaxNode) -> Boolean {
    override fun invoke(node: SyntaxNode): Boolean {
        return node.type == JSTokenTypes.STRING_LITERAL
    }
}
