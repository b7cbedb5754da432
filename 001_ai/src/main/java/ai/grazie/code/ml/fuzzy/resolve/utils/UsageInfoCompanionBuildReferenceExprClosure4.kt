/*
 * Predicate that accepts a syntax node only when its type equals the JavaScript
 * REFERENCE_EXPRESSION element type constant.
 */
package ai.grazie.code.ml.fuzzy.resolve.utils

import fleet.com.intellij.lang.javascript.JSElementTypes
import fleet.com.jetbrains.lang.syntax.SyntaxNode

internal object UsageInfoCompanionBuildReferenceExprClosure4 : (SyntaxNode) -> Boolean {
    override fun invoke(it: SyntaxNode): Boolean = it.type == JSElementTypes.REFERENCE_EXPRESSION
}
