/*
 * Matches JavaScript IDENTIFIER token nodes; the JavaScript parameter extractor takes the first
 * match as the name and returns null when none exists.
 */
package ai.grazie.code.ml.fuzzy.resolve.utils

import fleet.com.intellij.lang.javascript.JSTokenTypes
import fleet.com.jetbrains.lang.syntax.SyntaxNode

internal object JavaScriptNameNodePredicate : (SyntaxNode) -> Boolean {
    override operator fun invoke(it: SyntaxNode): Boolean = it.type == JSTokenTypes.IDENTIFIER
}
