/*
 * Predicate that matches a syntax node only when its type is the Java dot token type.
 */
package ai.grazie.code.ml.fuzzy.resolve.utils

import fleet.com.intellij.psi.java.JavaTokenType
import fleet.com.jetbrains.lang.syntax.SyntaxNode

internal object AstUtilsGetObjectIdentifierClosure : (SyntaxNode) -> Boolean {
  override fun invoke(node: SyntaxNode): Boolean {
    return node.type == JavaTokenType.DOT
  }
}
