/*
 * Predicate that accepts a syntax node only when its IElementType is not one of the given
 * whitespace types.
 */
package ai.grazie.code.ml.fuzzy.resolve.utils

import fleet.com.intellij.psi.tree.IElementType
import fleet.com.jetbrains.lang.syntax.SyntaxNode

internal class ArgumentInfoCompanionBuildClosure7(private val whitespace: Set<IElementType>) : (SyntaxNode) -> Boolean {
    override fun invoke(it: SyntaxNode): Boolean = it.type !in whitespace
}
