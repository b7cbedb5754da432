/*
 * A predicate that accepts only JavaScript import-specifier nodes, matched by the node's element
 * type.
 */
package ai.grazie.code.ml.fuzzy.resolve.utils

import fleet.com.intellij.lang.javascript.BasicJavaScriptStubElementTypes
import fleet.com.jetbrains.lang.syntax.SyntaxNode

object ImportInfoCompanionBuildImportSpecifiersClosure : (SyntaxNode) -> Boolean {
    override fun invoke(node: SyntaxNode): Boolean {
        // This is an exact type match, so a node that merely wraps a specifier returns false.
        return node.type == BasicJavaScriptStubElementTypes.IMPORT_SPECIFIER
    }
}
