/*
 * Predicate that matches a syntax node only when its type is the Python call-expression element
 * type.
 */
package ai.grazie.code.ml.fuzzy.resolve.utils

import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.python.PyElementTypes

internal object AstUtilsGetFunctionsCallsClosure3 : (SyntaxNode) -> Boolean {
  override fun invoke(node: SyntaxNode): Boolean {
    return node.type == PyElementTypes.CALL_EXPRESSION
  }
}
