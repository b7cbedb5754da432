/*
 * Predicate that accepts a syntax node only when its type equals the Kotlin node type
 * REFERENCE_EXPRESSION.
 */
package ai.grazie.code.ml.fuzzy.resolve.utils

import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.org.jetbrains.kotlin.KtNodeTypes

internal object ImportInfoCompanionBuildIdentifierNodeClosure2 : (SyntaxNode) -> Boolean {
    override fun invoke(it: SyntaxNode): Boolean = it.type == KtNodeTypes.REFERENCE_EXPRESSION
}
