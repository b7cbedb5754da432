/*
 * Turns a syntax node into its getTextAsStr text, with leading and trailing whitespace trimmed
 * off.
 */
package ai.grazie.code.ml.fuzzy.resolve.utils

import ai.grazie.code.insight.psi.getTextAsStr
import fleet.com.jetbrains.lang.syntax.SyntaxNode

internal object AstUtilsExtractModifiersClosure3 : (SyntaxNode) -> String {
  override fun invoke(node: SyntaxNode): String {
    return getTextAsStr(node).trim()
  }
}
