/*
 * Predicate that matches a syntax node only when its type is the JavaScript identifier token type.
 */
package ai.grazie.code.ml.fuzzy.resolve.utils

import fleet.com.intellij.lang.javascript.JSTokenTypes
import fleet.com.jetbrains.lang.syntax.SyntaxNode

internal object AstUtilsGetObjectIdentifierIdNodeClosure2 : (SyntaxNode) -> Boolean {
  override fun invoke(node: SyntaxNode): Boolean {
    return node.type == JSTokenTypes.IDENTIFIER
  }
}
