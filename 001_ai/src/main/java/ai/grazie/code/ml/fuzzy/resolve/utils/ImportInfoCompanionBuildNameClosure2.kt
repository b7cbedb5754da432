/*
 * A predicate that accepts only JavaScript identifier tokens, the same test as
 * ImportInfoCompanionBuildNameClosure.
 */
package ai.grazie.code.ml.fuzzy.resolve.utils

import fleet.com.intellij.lang.javascript.JSTokenTypes
import fleet.com.jetbrains.lang.syntax.SyntaxNode

object ImportInfoCompanionBuildNameClosure2 : (SyntaxNode) -> Boolean {
    override fun invoke(node: SyntaxNode): Boolean {
        return node.type == JSTokenTypes.IDENTIFIER
    }
}
