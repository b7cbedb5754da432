/*
 * Predicate that matches a syntax node by the text of its type rather than by a type constant.
 */
package ai.grazie.code.ml.fuzzy.resolve.utils

import fleet.com.jetbrains.lang.syntax.SyntaxNode

internal object ImportInfoCompanionBuildImportClosure : (SyntaxNode) -> Boolean {
    override fun invoke(it: SyntaxNode): Boolean {
        // Any node type whose toString() gives exactly this text matches, even a distinct type
        // object with the same name.
        return it.type.toString() == "JAVA_CODE_REFERENCE"
    }
}
