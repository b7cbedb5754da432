/*
 * Predicate that accepts nodes whose element type prints as "TYPE", compared as text.
 */
package ai.grazie.code.ml.fuzzy.resolve.utils

import fleet.com.jetbrains.lang.syntax.SyntaxNode

internal object ParameterInfoCompanionExtractJavaParametersTypeNodeClosure2x1 : (SyntaxNode) -> Boolean {
  override fun invoke(node: SyntaxNode): Boolean {
    return node.type.toString() == "TYPE"
  }
}
