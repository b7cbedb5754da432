/*
 * Returns the block directly under a then or else branch. It returns null when that branch has
 * several children or one non-block child, such as an else holding a nested if.
 */
package ai.grazie.code.features.kotlin.cli.completion.splitting

import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.children
import fleet.org.jetbrains.kotlin.KtNodeTypes

internal object KotlinBlockBeginningSplitterCreateCutsForIfBlocksClosure2 : (SyntaxNode) -> SyntaxNode? {
  override fun invoke(thenOrElse: SyntaxNode): SyntaxNode? =
    thenOrElse.children().singleOrNull()?.takeIf { it.type == KtNodeTypes.BLOCK }
}
