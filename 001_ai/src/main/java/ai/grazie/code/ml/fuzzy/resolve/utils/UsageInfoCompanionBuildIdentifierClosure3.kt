/*
 * Predicate that is true for a syntax node whose type is the Python IDENTIFIER token type.
 */
package ai.grazie.code.ml.fuzzy.resolve.utils

import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.python.PyTokenTypes

internal object UsageInfoCompanionBuildIdentifierClosure3 : (SyntaxNode) -> Boolean {
    override fun invoke(it: SyntaxNode): Boolean = it.type == PyTokenTypes.IDENTIFIER
}
