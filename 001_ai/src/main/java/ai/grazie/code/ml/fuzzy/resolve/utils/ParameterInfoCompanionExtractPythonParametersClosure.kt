/*
 * Matches a Python node when its element type is in the parameterTypes set given at construction,
 * so one class serves any chosen set of parameter kinds.
 */
package ai.grazie.code.ml.fuzzy.resolve.utils

import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.python.psi.PyElementType

internal class ParameterInfoCompanionExtractPythonParametersClosure(private val parameterTypes: Set<PyElementType>) :
    (SyntaxNode) -> Boolean {
    override operator fun invoke(it: SyntaxNode): Boolean = parameterTypes.contains(it.type)
}
