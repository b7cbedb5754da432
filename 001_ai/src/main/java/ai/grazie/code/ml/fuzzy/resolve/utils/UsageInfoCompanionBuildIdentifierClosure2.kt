/*
 * Predicate that is true for a syntax node whose type is the Kotlin IDENTIFIER token type.
 */
package ai.grazie.code.ml.fuzzy.resolve.utils

import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.org.jetbrains.kotlin.lexer.KtTokens

internal object UsageInfoCompanionBuildIdentifierClosure2 : (SyntaxNode) -> Boolean {
    override fun invoke(it: SyntaxNode): Boolean = it.type == KtTokens.IDENTIFIER
}
