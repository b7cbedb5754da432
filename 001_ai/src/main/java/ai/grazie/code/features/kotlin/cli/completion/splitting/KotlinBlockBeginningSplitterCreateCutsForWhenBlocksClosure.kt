/*
 * True only for when entry nodes, so a when's subject and other non-entry children yield false.
 */
package ai.grazie.code.features.kotlin.cli.completion.splitting

import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.org.jetbrains.kotlin.KtNodeTypes

internal object KotlinBlockBeginningSplitterCreateCutsForWhenBlocksClosure : (SyntaxNode) -> Boolean {
  override fun invoke(node: SyntaxNode): Boolean = node.type == KtNodeTypes.WHEN_ENTRY
}
