/*
 * A predicate that accepts only JavaScript identifier tokens, matched by exact token type; all
 * other nodes fail.
 */
package ai.grazie.code.ml.fuzzy.resolve.utils

import fleet.com.intellij.lang.javascript.JSTokenTypes
import fleet.com.jetbrains.lang.syntax.SyntaxNode

object ImportInfoCompanionBuildNameClosure : (SyntaxNode) -> Boolean {
    override fun invoke(node: SyntaxNode): Boolean {
        return node.type == JSTokenTypes.IDENTIFIER
    }
}
