/*
 * Accepts children of param that sit after position eqIndex and are not whitespace, so the first
 * match is what the Kotlin extractor reads as the default value.
 */
package ai.grazie.code.ml.fuzzy.resolve.utils

import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.children
import fleet.org.jetbrains.kotlin.lexer.KtTokens

internal class KotlinDefaultValueNodePredicate(private val param: SyntaxNode, private val eqIndex: Int) :
    (SyntaxNode) -> Boolean {
    /**
     * A node that is not a child of param gets index -1, so it never passes when eqIndex is zero
     * or more.
     */
    override operator fun invoke(it: SyntaxNode): Boolean =
        it.type != KtTokens.WHITE_SPACE && param.children().indexOf(it) > eqIndex
}
