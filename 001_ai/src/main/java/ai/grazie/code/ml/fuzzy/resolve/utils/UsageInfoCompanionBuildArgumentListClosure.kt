/*
 * Predicate that accepts a node whose type's string form contains EXPRESSION_LIST, instead of
 * comparing against a type constant.
 */
package ai.grazie.code.ml.fuzzy.resolve.utils

import fleet.com.jetbrains.lang.syntax.SyntaxNode

internal object UsageInfoCompanionBuildArgumentListClosure : (SyntaxNode) -> Boolean {
    override fun invoke(it: SyntaxNode): Boolean {
        return it.type.toString().contains("EXPRESSION_LIST")
    }
}
