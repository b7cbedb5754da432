/*
 * Returns the node's getTextAsStr text with surrounding whitespace trimmed, so padding around the
 * node's text is dropped.
 */
package ai.grazie.code.ml.fuzzy.resolve.utils

import ai.grazie.code.insight.psi.getTextAsStr
import fleet.com.jetbrains.lang.syntax.SyntaxNode

internal object AstUtilsExtractModifiersClosure5 : (SyntaxNode) -> String {
  override fun invoke(node: SyntaxNode): String {
    return getTextAsStr(node).trim()
  }
}
