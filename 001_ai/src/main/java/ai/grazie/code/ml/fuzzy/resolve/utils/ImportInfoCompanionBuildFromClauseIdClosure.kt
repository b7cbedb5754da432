/*
 * Predicate that is true only for a syntax node whose type is the JavaScript stub element type
 * FROM_CLAUSE, compared by equality.
 */
package ai.grazie.code.ml.fuzzy.resolve.utils

import fleet.com.intellij.lang.javascript.BasicJavaScriptStubElementTypes
import fleet.com.jetbrains.lang.syntax.SyntaxNode

internal object ImportInfoCompanionBuildFromClauseIdClosure : (SyntaxNode) -> Boolean {
    override fun invoke(it: SyntaxNode): Boolean = it.type == BasicJavaScriptStubElementTypes.FROM_CLAUSE
}
