/*
 * Predicate that accepts a Python syntax node when its type is either IMPORT_ELEMENT or
 * STAR_IMPORT_ELEMENT.
 */
package ai.grazie.code.ml.fuzzy.resolve.utils

import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.python.PyElementTypes

internal object ImportInfoCompanionBuildImportElementsClosure : (SyntaxNode) -> Boolean {
    override fun invoke(it: SyntaxNode): Boolean {
        // Both element types count as a match, so star imports pass alongside named ones.
        return it.type == PyElementTypes.IMPORT_ELEMENT || it.type == PyElementTypes.STAR_IMPORT_ELEMENT
    }
}
