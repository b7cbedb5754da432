/*
 * Predicate that accepts only nodes whose type is the Java IDENTIFIER token.
 */
package ai.grazie.code.ml.fuzzy.resolve.utils

import fleet.com.intellij.psi.java.JavaTokenType
import fleet.com.jetbrains.lang.syntax.SyntaxNode

internal object ParameterInfoCompanionExtractJavaParametersNameNodeClosure2x1 : (SyntaxNode) -> Boolean {
  override fun invoke(node: SyntaxNode): Boolean {
    return node.type == JavaTokenType.IDENTIFIER
  }
}
