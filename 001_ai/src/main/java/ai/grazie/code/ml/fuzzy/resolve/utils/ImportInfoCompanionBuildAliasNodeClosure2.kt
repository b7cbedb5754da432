/*
 * Predicate over syntax nodes that returns true only when the node's type equals the Kotlin token
 * IDENTIFIER.
 */
package ai.grazie.code.ml.fuzzy.resolve.utils

import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.org.jetbrains.kotlin.lexer.KtTokens

internal object ImportInfoCompanionBuildAliasNodeClosure2 : (SyntaxNode) -> Boolean {
    override fun invoke(it: SyntaxNode): Boolean = it.type == KtTokens.IDENTIFIER
}
