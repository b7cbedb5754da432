/*
 * Predicate that accepts a syntax node only when its type equals the Java token type IDENTIFIER.
 */
package ai.grazie.code.ml.fuzzy.resolve.utils

import fleet.com.intellij.psi.java.JavaTokenType
import fleet.com.jetbrains.lang.syntax.SyntaxNode

internal object ImportInfoCompanionBuildIdentifierNodeClosure : (SyntaxNode) -> Boolean {
    override fun invoke(it: SyntaxNode): Boolean = it.type == JavaTokenType.IDENTIFIER
}
