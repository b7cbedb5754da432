/*
 * True only for catch clause nodes; a try's own body and its finally section yield false.
 */
package ai.grazie.code.features.kotlin.cli.completion.splitting

import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.org.jetbrains.kotlin.KtNodeTypes

internal object KotlinBlockBeginningSplitterCreateCutsForTryBlocksCatchesClosure1x1 : (SyntaxNode) -> Boolean {
  override fun invoke(node: SyntaxNode): Boolean = node.type == KtNodeTypes.CATCH
}
