/*
 * Predicate that matches a syntax node only when its type is the Python identifier token type.
 */
package ai.grazie.code.ml.fuzzy.resolve.utils

import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.python.PyTokenTypes

internal object AstUtilsGetObjectIdentifierIdNodeClosure : (SyntaxNode) -> Boolean {
  override fun invoke(node: SyntaxNode): Boolean {
    return node.type == PyTokenTypes.IDENTIFIER
  }
}
