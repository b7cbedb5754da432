/*
 * Predicate that matches a syntax node only when its type is the Kotlin function-declaration node
 * type.
 */
package ai.grazie.code.ml.fuzzy.resolve.utils

import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.org.jetbrains.kotlin.KtNodeTypes

internal object AstUtilsGetMethodDeclarationNodeClosure3 : (SyntaxNode) -> Boolean {
  override fun invoke(node: SyntaxNode): Boolean {
    return node.type == KtNodeTypes.FUN
  }
}
