/*
 * Predicate that accepts a syntax node only when its type equals the Python element type
 * TARGET_EXPRESSION; any other node gives false.
 */
package ai.grazie.code.ml.fuzzy.resolve.utils

import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.python.PyElementTypes

internal object ImportInfoCompanionBuildAliasNodeClosure3 : (SyntaxNode) -> Boolean {
    override fun invoke(it: SyntaxNode): Boolean = it.type == PyElementTypes.TARGET_EXPRESSION
}
