/*
 * Predicate that matches a syntax node only when its type is the JavaScript stub attribute-list
 * element type.
 */
package ai.grazie.code.ml.fuzzy.resolve.utils

import fleet.com.intellij.lang.javascript.BasicJavaScriptStubElementTypes
import fleet.com.jetbrains.lang.syntax.SyntaxNode

internal object AstUtilsExtractModifiersClosure6 : (SyntaxNode) -> Boolean {
  override fun invoke(node: SyntaxNode): Boolean {
    return node.type == BasicJavaScriptStubElementTypes.ATTRIBUTE_LIST
  }
}
