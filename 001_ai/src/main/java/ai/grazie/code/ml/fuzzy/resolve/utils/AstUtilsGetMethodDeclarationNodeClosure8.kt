/*
 * Predicate that is true when the node's type, safely cast to IElementType, is contained in the
 * JavaScript FUNCTIONS element-type set.
 */
package ai.grazie.code.ml.fuzzy.resolve.utils

import fleet.com.intellij.lang.javascript.JSElementTypes
import fleet.com.intellij.psi.tree.IElementType
import fleet.com.jetbrains.lang.syntax.SyntaxNode

internal object AstUtilsGetMethodDeclarationNodeClosure8 : (SyntaxNode) -> Boolean {
  override fun invoke(node: SyntaxNode): Boolean {
    return JSElementTypes.FUNCTIONS.contains(node.type as? IElementType)
  }
}
