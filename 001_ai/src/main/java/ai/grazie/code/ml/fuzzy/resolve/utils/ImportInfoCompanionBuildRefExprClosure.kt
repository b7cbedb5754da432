/*
 * A predicate that accepts only Python reference-expression nodes, matched by exact element type;
 * all others return false.
 */
package ai.grazie.code.ml.fuzzy.resolve.utils

import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.python.PyElementTypes

object ImportInfoCompanionBuildRefExprClosure : (SyntaxNode) -> Boolean {

    override fun invoke(node: SyntaxNode): Boolean {
        return node.type == PyElementTypes.REFERENCE_EXPRESSION
    }

}
