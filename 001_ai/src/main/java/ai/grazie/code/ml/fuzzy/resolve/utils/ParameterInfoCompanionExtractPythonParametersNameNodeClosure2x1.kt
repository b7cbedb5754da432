/*
 * Matches nodes whose type is the Python IDENTIFIER token; since it holds no state, one shared
 * instance serves every call.
 */
package ai.grazie.code.ml.fuzzy.resolve.utils

import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.python.PyTokenTypes

internal object ParameterInfoCompanionExtractPythonParametersNameNodeClosure2x1 : (SyntaxNode) -> Boolean {
    override operator fun invoke(it: SyntaxNode): Boolean = it.type == PyTokenTypes.IDENTIFIER
}
