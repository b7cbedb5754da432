package ai.grazie.code.features.kotlin.cli.completion.splitting

import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.children
import fleet.org.jetbrains.kotlin.KtNodeTypes

internal object KotlinBlockBeginningSplitterCreateCutsForIfBlocksClosure : (SyntaxNode) -> Boolean {
  // An `else` wrapping a single nested `if` is an `else if` chain, not a block of its own
  override fun invoke(child: SyntaxNode): Boolean = when (child.type) {
    // Every then branch qualifies, whether braced or not.
    KtNodeTypes.THEN -> true
    // A null single child (none or several) keeps the else as a block; only a lone nested if is
    // skipped.
    KtNodeTypes.ELSE -> child.children().singleOrNull()?.type != KtNodeTypes.IF
    else -> false
  }
}
