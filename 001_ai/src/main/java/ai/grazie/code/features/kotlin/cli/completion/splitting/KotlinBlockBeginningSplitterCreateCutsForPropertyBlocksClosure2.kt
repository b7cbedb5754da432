/*
 * Returns the accessor's first child of block type, or null when there is none, which callers must
 * handle.
 */
package ai.grazie.code.features.kotlin.cli.completion.splitting

import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.findFirstChild
import fleet.org.jetbrains.kotlin.KtNodeTypes

internal object KotlinBlockBeginningSplitterCreateCutsForPropertyBlocksClosure2 : (SyntaxNode) -> SyntaxNode? {
  override fun invoke(accessor: SyntaxNode): SyntaxNode? = accessor.findFirstChild(KtNodeTypes.BLOCK)
}
