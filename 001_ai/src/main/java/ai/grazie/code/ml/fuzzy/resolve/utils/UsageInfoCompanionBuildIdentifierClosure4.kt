/*
 * Predicate that is true for a syntax node whose type is the JavaScript IDENTIFIER token type.
 */
package ai.grazie.code.ml.fuzzy.resolve.utils

import fleet.com.intellij.lang.javascript.JSTokenTypes
import fleet.com.jetbrains.lang.syntax.SyntaxNode

internal object UsageInfoCompanionBuildIdentifierClosure4 : (SyntaxNode) -> Boolean {
    override fun invoke(it: SyntaxNode): Boolean = it.type == JSTokenTypes.IDENTIFIER
}
