/*
 * Matches a JavaScript syntax node whose type is the EQ token, used to find the '=' of a
 * parameter.
 */
package ai.grazie.code.ml.fuzzy.resolve.utils

import fleet.com.intellij.lang.javascript.JSTokenTypes
import fleet.com.jetbrains.lang.syntax.SyntaxNode

internal object JavaScriptEqualsNodePredicate : (SyntaxNode) -> Boolean {
    override operator fun invoke(it: SyntaxNode): Boolean = it.type == JSTokenTypes.EQ
}
