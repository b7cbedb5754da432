/*
 * Predicate that matches a syntax node only when its type is the JavaScript stub call-expression
 * element type.
 */
package ai.grazie.code.ml.fuzzy.resolve.utils

import fleet.com.intellij.lang.javascript.BasicJavaScriptStubElementTypes
import fleet.com.jetbrains.lang.syntax.SyntaxNode

internal object AstUtilsGetFunctionsCallsClosure4 : (SyntaxNode) -> Boolean {
  override fun invoke(node: SyntaxNode): Boolean {
    return node.type == BasicJavaScriptStubElementTypes.CALL_EXPRESSION
  }
}
