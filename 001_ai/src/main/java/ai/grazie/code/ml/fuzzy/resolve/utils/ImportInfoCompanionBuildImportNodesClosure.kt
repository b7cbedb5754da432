/*
 * Predicate that is true only for a syntax node whose type is the Java element type
 * BASIC_IMPORT_LIST, compared by equality.
 */
package ai.grazie.code.ml.fuzzy.resolve.utils

import fleet.com.intellij.psi.java.impl.source.tree.JavaElementType
import fleet.com.jetbrains.lang.syntax.SyntaxNode

internal object ImportInfoCompanionBuildImportNodesClosure : (SyntaxNode) -> Boolean {
    override fun invoke(it: SyntaxNode): Boolean {
        return it.type == JavaElementType.BASIC_IMPORT_LIST
    }
}
