/*
 * Matches Kotlin IDENTIFIER token nodes; the Kotlin parameter extractor reads the first match's
 * text as the parameter name.
 */
package ai.grazie.code.ml.fuzzy.resolve.utils

import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.org.jetbrains.kotlin.lexer.KtTokens

internal object KotlinNameNodePredicate : (SyntaxNode) -> Boolean {
    override operator fun invoke(it: SyntaxNode): Boolean = it.type == KtTokens.IDENTIFIER
}
