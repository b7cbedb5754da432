/*
 * Converts one Python parameter syntax node into a ParameterInfo by finding its name, type
 * annotation, default value and star prefix among the node's direct children, then reading each
 * found node's text. Any part that is not found comes out null. isVariadic is false unless a star
 * token is present.
 */
package ai.grazie.code.ml.fuzzy.resolve.utils

import ai.grazie.code.insight.psi.getTextAsStr
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.children
import fleet.com.jetbrains.lang.syntax.findFirstChild
import fleet.com.jetbrains.python.PyTokenTypes
import fleet.com.jetbrains.python.psi.PyElementType

internal class ParameterInfoCompanionExtractPythonParametersClosure2(
    private val typeAnnotationTypes: Set<PyElementType>,
) : (SyntaxNode) -> ParameterInfo {
    override fun invoke(param: SyntaxNode): ParameterInfo {
        val nameNode = param.findFirstChild(ParameterInfoCompanionExtractPythonParametersNameNodeClosure2x1)

        // A default value is present only when the parameter contains '='; it is the last child
        val hasEquals = param.children().any { it.type == PyTokenTypes.EQ }
        // For `x: int = 5` the last child is the `5` node, so defaultValue becomes "5". Without an
        // '=' it stays null.
        val defaultValueNode = param.takeIf { hasEquals }?.lastChild()

        // This is a two-step lookup. The inner match, filtered by typeAnnotationTypes, is searched
        // only inside the first outer match, so the type is null if either step finds nothing.
        val typeNode = param.findFirstChild(ParameterInfoCompanionExtractPythonParametersTypeAnnotationClosure2x1)
            ?.findFirstChild(ParameterInfoCompanionExtractPythonParametersTypeAnnotationClosure2x2(typeAnnotationTypes))

        // A single `*` (MULT) as in `*args`, or a double `**` (EXP) as in `**kwargs`, marks the
        // parameter as variadic.
        val isVariadic = param.children().any {
            it.type == PyTokenTypes.MULT || it.type == PyTokenTypes.EXP
        }

        return ParameterInfo(
            name = nameNode?.getTextAsStr(),
            type = typeNode?.getTextAsStr(),
            defaultValue = defaultValueNode?.getTextAsStr(),
            isVariadic = isVariadic,
        )
    }
}
