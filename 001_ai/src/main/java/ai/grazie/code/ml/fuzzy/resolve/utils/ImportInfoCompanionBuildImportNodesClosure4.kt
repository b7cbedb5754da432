/*
 * Lists the children of a syntax node that pass the ImportInfoCompanionBuildImportNodesClosure4x1
 * predicate.
 */
package ai.grazie.code.ml.fuzzy.resolve.utils

import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.children

object ImportInfoCompanionBuildImportNodesClosure4 : (SyntaxNode) -> Sequence<SyntaxNode> {
    override fun invoke(node: SyntaxNode): Sequence<SyntaxNode> {
        // The result is a lazy Sequence, so the filter runs only as the caller iterates it.
        return node.children().filter(ImportInfoCompanionBuildImportNodesClosure4x1)
    }
}
