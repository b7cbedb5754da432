/*
 * Predicate that accepts a syntax node only when its type equals the JavaScript ARGUMENT_LIST
 * element type.
 */
package ai.grazie.code.ml.fuzzy.resolve.utils

import fleet.com.intellij.lang.javascript.JSElementTypes
import fleet.com.jetbrains.lang.syntax.SyntaxNode

internal object UsageInfoCompanionBuildArgumentListClosure4 : (SyntaxNode) -> Boolean {
    override fun invoke(it: SyntaxNode): Boolean = it.type == JSElementTypes.ARGUMENT_LIST
}
