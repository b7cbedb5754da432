/*
 * Used as a dropWhile predicate; it stays true until the opening brace, so children before '{' are
 * discarded.
 */
package ai.grazie.code.features.java.cli.completion.splitting

import fleet.com.intellij.psi.java.JavaTokenType
import fleet.com.jetbrains.lang.syntax.SyntaxNode

internal object JavaBlockBeginningSplitterFindBlockStartClosure : (SyntaxNode) -> Boolean {
	override fun invoke(node: SyntaxNode): Boolean {
		return node.type != JavaTokenType.LBRACE
	}
}
