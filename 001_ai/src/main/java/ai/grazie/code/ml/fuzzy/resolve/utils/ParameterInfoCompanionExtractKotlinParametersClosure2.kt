/*
 * Builds a ParameterInfo from one Kotlin parameter node by combining the small predicates: the
 * first identifier gives the name, the first type reference gives the type, and the first
 * non-whitespace child after '=' gives the default. Any part that is missing becomes null.
 */
package ai.grazie.code.ml.fuzzy.resolve.utils

import ai.grazie.code.insight.psi.getTextAsStr

import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.children
import fleet.com.jetbrains.lang.syntax.findFirstChild

internal object ParameterInfoCompanionExtractKotlinParametersClosure2 : (SyntaxNode) -> ParameterInfo {
    override fun invoke(param: SyntaxNode): ParameterInfo {
        val nameNode = param.findFirstChild(KotlinNameNodePredicate)
        val typeNode = param.findFirstChild(KotlinTypeNodePredicate)
        val eqNode = param.findFirstChild(KotlinEqualsNodePredicate)
        // Without '=' the index points past the last child, so no default value is found
        val eqIndex = eqNode?.let { param.children().indexOf(it) } ?: param.children().toList().size

        // The predicate is built on each call because it needs this param and its eqIndex.
        val defaultValueNode = param.findFirstChild(KotlinDefaultValueNodePredicate(param, eqIndex))

        val name = nameNode?.getTextAsStr()
        val type = typeNode?.getTextAsStr()
        val defaultValue = defaultValueNode?.getTextAsStr()
        // Vararg comes from the parameter's full text containing "vararg " with its trailing
        // space, not from a modifier node.
        val isVararg = param.getTextAsStr().contains("vararg ")

        return ParameterInfo(name, type, defaultValue, isVararg)
    }
}
