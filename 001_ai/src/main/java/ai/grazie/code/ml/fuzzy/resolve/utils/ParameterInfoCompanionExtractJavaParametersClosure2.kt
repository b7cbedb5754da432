/*
 * Turns one Java parameter node into a ParameterInfo from the text of the first children matched
 * by the two Java predicates, with no default value and a vararg flag.
 */
package ai.grazie.code.ml.fuzzy.resolve.utils

import ai.grazie.code.insight.psi.getTextAsStr

import fleet.com.intellij.psi.java.JavaTokenType
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.children
import fleet.com.jetbrains.lang.syntax.findFirstChild

internal object ParameterInfoCompanionExtractJavaParametersClosure2 : (SyntaxNode) -> ParameterInfo {
    override fun invoke(param: SyntaxNode): ParameterInfo {
        val nameNode = param.findFirstChild(ParameterInfoCompanionExtractJavaParametersNameNodeClosure2x1)
        val typeNode = param.findFirstChild(ParameterInfoCompanionExtractJavaParametersTypeNodeClosure2x1)
        // A missing name or type child leaves that field null and does not stop the extraction.
        val name = nameNode?.getTextAsStr()
        val type = typeNode?.getTextAsStr()
        // Only direct children are checked, so the flag is set when an ELLIPSIS token such as in
        // String... sits right under the parameter.
        val isVararg = param.children().any { it.type == JavaTokenType.ELLIPSIS }

        return ParameterInfo(name, type, null, isVararg)
    }
}
