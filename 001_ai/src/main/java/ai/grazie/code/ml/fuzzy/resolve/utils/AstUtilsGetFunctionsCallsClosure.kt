/*
 * Predicate that matches a syntax node only when its type is the Java method-call expression
 * element type.
 */
package ai.grazie.code.ml.fuzzy.resolve.utils

import fleet.com.intellij.psi.java.impl.source.tree.JavaElementType
import fleet.com.jetbrains.lang.syntax.SyntaxNode

internal object AstUtilsGetFunctionsCallsClosure : (SyntaxNode) -> Boolean {
  override fun invoke(node: SyntaxNode): Boolean {
    return node.type == JavaElementType.METHOD_CALL_EXPRESSION
  }
}
