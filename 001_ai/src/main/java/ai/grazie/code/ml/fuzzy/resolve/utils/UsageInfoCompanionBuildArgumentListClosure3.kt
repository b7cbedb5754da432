/*
 * Predicate that accepts a syntax node only when its type equals the Python ARGUMENT_LIST element
 * type.
 */
package ai.grazie.code.ml.fuzzy.resolve.utils

import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.python.PyElementTypes

internal object UsageInfoCompanionBuildArgumentListClosure3 : (SyntaxNode) -> Boolean {
    override fun invoke(it: SyntaxNode): Boolean = it.type == PyElementTypes.ARGUMENT_LIST
}
