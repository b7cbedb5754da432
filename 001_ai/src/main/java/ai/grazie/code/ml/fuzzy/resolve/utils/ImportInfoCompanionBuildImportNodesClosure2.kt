/*
 * Maps a syntax node to a sequence holding those nodes from its children() whose type is the Java
 * element type IMPORT_STATEMENT.
 */
package ai.grazie.code.ml.fuzzy.resolve.utils

import fleet.com.intellij.psi.java.impl.source.tree.JavaElementType
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.children

internal object ImportInfoCompanionBuildImportNodesClosure2 : (SyntaxNode) -> Sequence<SyntaxNode> {
    override fun invoke(it: SyntaxNode): Sequence<SyntaxNode> {
        // Sequence.filter is lazy, so children are tested only as the result is iterated; if none
        // match, the sequence is empty.
        return it.children().filter { child -> child.type == JavaElementType.IMPORT_STATEMENT }
    }
}
