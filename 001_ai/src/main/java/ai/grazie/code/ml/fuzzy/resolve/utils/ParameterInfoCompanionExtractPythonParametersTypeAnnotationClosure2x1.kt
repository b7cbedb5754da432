/*
 * Matches nodes whose type is the Python ANNOTATION element; the object holds no state, so its
 * single instance can be shared.
 */
package ai.grazie.code.ml.fuzzy.resolve.utils

import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.python.PyElementTypes

internal object ParameterInfoCompanionExtractPythonParametersTypeAnnotationClosure2x1 : (SyntaxNode) -> Boolean {
    override operator fun invoke(it: SyntaxNode): Boolean = it.type == PyElementTypes.ANNOTATION
}
