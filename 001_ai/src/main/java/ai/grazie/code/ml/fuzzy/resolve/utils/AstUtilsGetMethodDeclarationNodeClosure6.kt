/*
 * Predicate that accepts Python function and class declarations, and also target expressions bound
 * to a lambda.
 */
package ai.grazie.code.ml.fuzzy.resolve.utils

import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.children
import fleet.com.jetbrains.python.PyElementTypes

internal object AstUtilsGetMethodDeclarationNodeClosure6 : (SyntaxNode) -> Boolean {
  override fun invoke(node: SyntaxNode): Boolean {
    if (node.type == PyElementTypes.FUNCTION_DECLARATION || node.type == PyElementTypes.CLASS_DECLARATION) return true

    // A target bound to a lambda counts as a function declaration
    return node.type == PyElementTypes.TARGET_EXPRESSION && node.parent()?.children()?.any {
      it.type == PyElementTypes.LAMBDA_EXPRESSION
    } == true
  }
}
