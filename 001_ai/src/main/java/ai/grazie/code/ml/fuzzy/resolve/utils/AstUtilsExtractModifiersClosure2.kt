/*
 * Predicate that rejects whitespace tokens and annotation entries and accepts every other syntax
 * node.
 */
package ai.grazie.code.ml.fuzzy.resolve.utils

import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.org.jetbrains.kotlin.KtNodeTypes
import fleet.org.jetbrains.kotlin.lexer.KtTokens

internal object AstUtilsExtractModifiersClosure2 : (SyntaxNode) -> Boolean {
  override fun invoke(node: SyntaxNode): Boolean {
    return node.type != KtTokens.WHITE_SPACE && node.type != KtNodeTypes.ANNOTATION_ENTRY
  }
}
