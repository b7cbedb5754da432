/*
 * Matches Kotlin EQ token nodes; the Kotlin parameter extractor uses the first one to place the
 * default value.
 */
package ai.grazie.code.ml.fuzzy.resolve.utils

import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.org.jetbrains.kotlin.lexer.KtTokens

internal object KotlinEqualsNodePredicate : (SyntaxNode) -> Boolean {
    override operator fun invoke(it: SyntaxNode): Boolean = it.type == KtTokens.EQ
}
