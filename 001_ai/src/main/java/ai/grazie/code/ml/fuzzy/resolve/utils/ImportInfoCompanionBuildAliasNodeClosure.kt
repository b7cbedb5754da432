/*
 * Predicate over syntax nodes that returns true only when the node's type equals the Kotlin node
 * type IMPORT_ALIAS.
 */
package ai.grazie.code.ml.fuzzy.resolve.utils

import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.org.jetbrains.kotlin.KtNodeTypes

internal object ImportInfoCompanionBuildAliasNodeClosure : (SyntaxNode) -> Boolean {
    override fun invoke(it: SyntaxNode): Boolean = it.type == KtNodeTypes.IMPORT_ALIAS
}
