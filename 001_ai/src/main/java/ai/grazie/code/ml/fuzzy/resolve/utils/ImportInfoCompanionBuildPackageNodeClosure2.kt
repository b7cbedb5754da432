/*
 * A predicate that accepts only Python identifier tokens, matched by exact token type; all other
 * nodes fail.
 */
package ai.grazie.code.ml.fuzzy.resolve.utils

import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.python.PyTokenTypes

object ImportInfoCompanionBuildPackageNodeClosure2 : (SyntaxNode) -> Boolean {
    override fun invoke(node: SyntaxNode): Boolean {
        return node.type == PyTokenTypes.IDENTIFIER
    }
}
