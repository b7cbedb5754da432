/*
 * Predicate that is true only for a syntax node whose type is the JavaScript stub element type
 * IMPORT_SPECIFIER_ALIAS, compared by equality.
 */
package ai.grazie.code.ml.fuzzy.resolve.utils

import fleet.com.intellij.lang.javascript.BasicJavaScriptStubElementTypes
import fleet.com.jetbrains.lang.syntax.SyntaxNode

internal object ImportInfoCompanionBuildAliasClosure : (SyntaxNode) -> Boolean {
    override fun invoke(it: SyntaxNode): Boolean = it.type == BasicJavaScriptStubElementTypes.IMPORT_SPECIFIER_ALIAS
}
