/*
 * A predicate that accepts only Kotlin dot-qualified expressions, such as a.b.c, matched by exact
 * node type.
 */
package ai.grazie.code.ml.fuzzy.resolve.utils

import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.org.jetbrains.kotlin.KtNodeTypes

object ImportInfoCompanionBuildPackageStrNodeClosure2 : (SyntaxNode) -> Boolean {

    override fun invoke(node: SyntaxNode): Boolean {
        return node.type == KtNodeTypes.DOT_QUALIFIED_EXPRESSION
    }

}
