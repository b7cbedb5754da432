/*
 * Predicate over syntax nodes that returns true only when the node's type is the Python token
 * AS_KEYWORD.
 */
package ai.grazie.code.ml.fuzzy.resolve.utils

import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.python.PyTokenTypes

internal object ImportInfoCompanionBuildAsNodeClosure : (SyntaxNode) -> Boolean {
    override fun invoke(it: SyntaxNode): Boolean = it.type == PyTokenTypes.AS_KEYWORD
}
