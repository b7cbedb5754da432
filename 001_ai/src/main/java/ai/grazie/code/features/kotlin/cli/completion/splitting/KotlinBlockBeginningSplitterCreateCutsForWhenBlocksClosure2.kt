/*
 * Returns the first child of block type under a when entry, or null when there is none, which
 * callers must handle.
 */
package ai.grazie.code.features.kotlin.cli.completion.splitting

import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.findFirstChild
import fleet.org.jetbrains.kotlin.KtNodeTypes

internal object KotlinBlockBeginningSplitterCreateCutsForWhenBlocksClosure2 : (SyntaxNode) -> SyntaxNode? {
  override fun invoke(whenEntry: SyntaxNode): SyntaxNode? = whenEntry.findFirstChild(KtNodeTypes.BLOCK)
}
