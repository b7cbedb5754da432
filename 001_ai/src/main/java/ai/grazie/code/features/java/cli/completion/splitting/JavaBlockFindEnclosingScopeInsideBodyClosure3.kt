/*
 * A predicate object that accepts any syntax node whose type is not a closing brace token.
 */
package ai.grazie.code.features.java.cli.completion.splitting

import fleet.com.intellij.psi.java.JavaTokenType
import fleet.com.jetbrains.lang.syntax.SyntaxNode

internal object JavaBlockFindEnclosingScopeInsideBodyClosure3 : (SyntaxNode) -> Boolean {
    override fun invoke(it: SyntaxNode): Boolean = it.type != JavaTokenType.RBRACE
}
