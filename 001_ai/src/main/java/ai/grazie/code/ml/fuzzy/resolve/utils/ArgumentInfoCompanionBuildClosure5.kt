/*
 * Predicate that accepts a syntax node only when its element type is not in the given whitespace
 * set.
 */
package ai.grazie.code.ml.fuzzy.resolve.utils

import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.python.psi.PyElementType

internal class ArgumentInfoCompanionBuildClosure5(
    private val whitespace: Set<PyElementType>
) : (SyntaxNode) -> Boolean {
    override fun invoke(it: SyntaxNode): Boolean = it.type !in whitespace
}
