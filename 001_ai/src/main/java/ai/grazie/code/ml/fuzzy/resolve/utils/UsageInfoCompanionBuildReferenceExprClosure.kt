/*
 * Predicate that accepts a syntax node only when its type equals the Java REFERENCE_EXPRESSION
 * element type constant.
 */
package ai.grazie.code.ml.fuzzy.resolve.utils

import fleet.com.intellij.psi.java.impl.source.tree.JavaElementType
import fleet.com.jetbrains.lang.syntax.SyntaxNode

internal object UsageInfoCompanionBuildReferenceExprClosure : (SyntaxNode) -> Boolean {
    override fun invoke(it: SyntaxNode): Boolean = it.type == JavaElementType.REFERENCE_EXPRESSION
}
