/*
 * A predicate that accepts Python import statements in both of their forms, plain import and
 * from-import.
 */
package ai.grazie.code.ml.fuzzy.resolve.utils

import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.python.PyElementTypes

object ImportInfoCompanionBuildImportStmtsClosure : (SyntaxNode) -> Boolean {
    override fun invoke(node: SyntaxNode): Boolean {
        // Either of the two element types returns true, and every other node type returns false.
        return node.type == PyElementTypes.IMPORT_STATEMENT
                || node.type == PyElementTypes.FROM_IMPORT_STATEMENT
    }

}
