/*
 * Yields the trimmed getTextAsStr text of a node, so text that is all whitespace comes back as an
 * empty string.
 */
package ai.grazie.code.ml.fuzzy.resolve.utils

import ai.grazie.code.insight.psi.getTextAsStr
import fleet.com.jetbrains.lang.syntax.SyntaxNode

internal object AstUtilsExtractModifiersClosure7 : (SyntaxNode) -> String {
  override fun invoke(node: SyntaxNode): String {
    return getTextAsStr(node).trim()
  }
}
