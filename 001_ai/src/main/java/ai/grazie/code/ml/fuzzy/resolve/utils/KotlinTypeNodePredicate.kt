/*
 * Matches Kotlin TYPE_REFERENCE nodes; the Kotlin parameter extractor takes the first one's text
 * as the parameter type.
 */
package ai.grazie.code.ml.fuzzy.resolve.utils

import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.org.jetbrains.kotlin.KtNodeTypes

internal object KotlinTypeNodePredicate : (SyntaxNode) -> Boolean {
    override operator fun invoke(it: SyntaxNode): Boolean = it.type == KtNodeTypes.TYPE_REFERENCE
}
