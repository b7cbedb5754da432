/*
 * True only for property accessor nodes; the property itself and all other node types yield false.
 */
package ai.grazie.code.features.kotlin.cli.completion.splitting

import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.org.jetbrains.kotlin.KtNodeTypes

internal object KotlinBlockBeginningSplitterCreateCutsForPropertyBlocksClosure : (SyntaxNode) -> Boolean {
  override fun invoke(node: SyntaxNode): Boolean = node.type == KtNodeTypes.PROPERTY_ACCESSOR
}
