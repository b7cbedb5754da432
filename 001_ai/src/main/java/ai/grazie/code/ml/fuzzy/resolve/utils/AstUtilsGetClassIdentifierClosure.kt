/*
 * Predicate that is true when the node's type is an element of the identifierTypes collection.
 */
package ai.grazie.code.ml.fuzzy.resolve.utils

import fleet.com.jetbrains.lang.syntax.SyntaxNode

internal object AstUtilsGetClassIdentifierClosure : (SyntaxNode) -> Boolean {
  override fun invoke(node: SyntaxNode): Boolean {
    return node.type in identifierTypes
  }
}
