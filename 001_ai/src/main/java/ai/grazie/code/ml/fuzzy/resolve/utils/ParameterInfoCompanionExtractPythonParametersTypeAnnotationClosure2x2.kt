/*
 * Matches a Python node when its element type is in typeAnnotationTypes, so an empty set makes it
 * reject every node.
 */
package ai.grazie.code.ml.fuzzy.resolve.utils

import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.python.psi.PyElementType

internal class ParameterInfoCompanionExtractPythonParametersTypeAnnotationClosure2x2(private val typeAnnotationTypes: Set<PyElementType>) :
    (SyntaxNode) -> Boolean {
    override operator fun invoke(it: SyntaxNode): Boolean = typeAnnotationTypes.contains(it.type)
}
