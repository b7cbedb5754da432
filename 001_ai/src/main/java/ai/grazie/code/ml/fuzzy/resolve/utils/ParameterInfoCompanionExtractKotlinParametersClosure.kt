/*
 * Matches Kotlin VALUE_PARAMETER nodes so that the parameters of a declaration can be picked out
 * one by one.
 */
package ai.grazie.code.ml.fuzzy.resolve.utils

import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.org.jetbrains.kotlin.KtNodeTypes

internal object ParameterInfoCompanionExtractKotlinParametersClosure : (SyntaxNode) -> Boolean {
    override operator fun invoke(it: SyntaxNode): Boolean = it.type == KtNodeTypes.VALUE_PARAMETER
}
