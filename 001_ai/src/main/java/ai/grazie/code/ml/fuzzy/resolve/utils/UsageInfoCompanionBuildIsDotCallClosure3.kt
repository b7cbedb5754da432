/*
 * Predicate that holds for a syntax node whose type is the JavaScript DOT token, and false
 * otherwise.
 */
package ai.grazie.code.ml.fuzzy.resolve.utils

import fleet.com.intellij.lang.javascript.JSTokenTypes
import fleet.com.jetbrains.lang.syntax.SyntaxNode

internal object UsageInfoCompanionBuildIsDotCallClosure3 : (SyntaxNode) -> Boolean {
    override fun invoke(it: SyntaxNode): Boolean = it.type == JSTokenTypes.DOT
}
