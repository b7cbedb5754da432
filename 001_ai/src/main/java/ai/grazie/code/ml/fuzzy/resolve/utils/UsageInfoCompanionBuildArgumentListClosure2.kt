/*
 * Predicate that accepts a syntax node only when its type equals the Kotlin VALUE_ARGUMENT_LIST
 * node type.
 */
package ai.grazie.code.ml.fuzzy.resolve.utils

import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.org.jetbrains.kotlin.KtNodeTypes

internal object UsageInfoCompanionBuildArgumentListClosure2 : (SyntaxNode) -> Boolean {
    override fun invoke(it: SyntaxNode): Boolean = it.type == KtNodeTypes.VALUE_ARGUMENT_LIST
}
