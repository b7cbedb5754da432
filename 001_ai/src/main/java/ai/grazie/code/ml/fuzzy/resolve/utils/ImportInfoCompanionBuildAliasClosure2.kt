/*
 * Predicate that accepts a syntax node only when its type equals the JavaScript token type
 * IDENTIFIER.
 */
package ai.grazie.code.ml.fuzzy.resolve.utils

import fleet.com.intellij.lang.javascript.JSTokenTypes
import fleet.com.jetbrains.lang.syntax.SyntaxNode

internal object ImportInfoCompanionBuildAliasClosure2 : (SyntaxNode) -> Boolean {
    override fun invoke(it: SyntaxNode): Boolean = it.type == JSTokenTypes.IDENTIFIER
}
