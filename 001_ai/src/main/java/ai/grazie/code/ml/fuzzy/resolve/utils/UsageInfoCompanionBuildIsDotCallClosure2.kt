/*
 * Predicate that holds for a syntax node whose type is the Python DOT token, and false otherwise.
 */
package ai.grazie.code.ml.fuzzy.resolve.utils

import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.python.PyTokenTypes

internal object UsageInfoCompanionBuildIsDotCallClosure2 : (SyntaxNode) -> Boolean {
    override fun invoke(it: SyntaxNode): Boolean = it.type == PyTokenTypes.DOT
}
