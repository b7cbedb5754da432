/*
 * Builds a ParameterInfo from one JavaScript parameter node, or null when it has no identifier
 * child. The type is always null, and vararg means a '...' child exists.
 */
package ai.grazie.code.ml.fuzzy.resolve.utils

import ai.grazie.code.insight.psi.getTextAsStr

import fleet.com.intellij.lang.javascript.JSTokenTypes
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.children
import fleet.com.jetbrains.lang.syntax.findFirstChild

internal object ParameterInfoCompanionExtractJavaScriptParametersClosure2 : (SyntaxNode) -> ParameterInfo? {
    override fun invoke(param: SyntaxNode): ParameterInfo? {
        val nameNode = param.findFirstChild(JavaScriptNameNodePredicate) ?: return null
        val eqNode = param.findFirstChild(JavaScriptEqualsNodePredicate)
        // Without '=' the index points past the last child, so no default value is found
        val eqIndex = eqNode?.let { param.children().indexOf(it) } ?: param.children().toList().size
        // The default is the first non-whitespace child after the first '='. For example, children
        // [a, ws, =, ws, 1] give eqIndex 2, and 1 at index 4 becomes the default.
        val defaultValueNode = param.children().firstOrNull { it.type != JSTokenTypes.WHITE_SPACE && param.children().indexOf(it) > eqIndex }
        val name = nameNode.getTextAsStr()
        val type = null
        val defaultValue = defaultValueNode?.getTextAsStr()
        val isVararg = param.children().any { it.type == JSTokenTypes.DOT_DOT_DOT }

        return ParameterInfo(name, type, defaultValue, isVararg)
    }
}
