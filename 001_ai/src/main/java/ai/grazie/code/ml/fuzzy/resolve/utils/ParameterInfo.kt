/*
 * Finds the parameter-list child of a declaration node for the given language and turns that
 * list's direct children into serializable ParameterInfo records. build works in two steps: it
 * picks the list node by a language-specific element type, then sends it to the matching
 * per-language extractor. Both language switches must stay aligned. A language added to one switch
 * but not the other yields an empty result. Each extractor filters the list's children and maps
 * them through closure objects. An unsupported language or a declaration without a matching list
 * returns an empty list.
 */
package ai.grazie.code.ml.fuzzy.resolve.utils

import ai.grazie.code.files.model.Language
import fleet.com.intellij.lang.javascript.JSElementTypes
import fleet.com.intellij.psi.java.impl.source.tree.JavaElementType
import fleet.com.intellij.psi.tree.IElementType
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.children
import fleet.com.jetbrains.lang.syntax.findFirstChild
import fleet.com.jetbrains.python.PyElementTypes
import fleet.org.jetbrains.kotlin.KtNodeTypes
import kotlinx.serialization.Serializable

@Serializable
data class ParameterInfo(val name: String?, val type: String?, val defaultValue: String?, val isVariadic: Boolean) {
  companion object {
    /**
     * Returns an empty list, never null, when no parameter list is found.
     */
    fun build(methodNode: SyntaxNode, language: Language): List<ParameterInfo> {
      val parametersNode = when (language) {
        Language.java -> methodNode.findFirstChild { it.type == JavaElementType.BASIC_PARAMETER_LIST }
        Language.kotlin -> methodNode.findFirstChild { it.type == KtNodeTypes.VALUE_PARAMETER_LIST }
        // For Python, a child of type ARGUMENT_LIST is also accepted when the node itself is a
        // class declaration. The methodNode check is evaluated again for every child.
        Language.python -> methodNode.findFirstChild {
          it.type == PyElementTypes.PARAMETER_LIST
          || methodNode.type == PyElementTypes.CLASS_DECLARATION && it.type == PyElementTypes.ARGUMENT_LIST
        }
        // Node types that are not an IElementType cast to null, which is never in PARAMETER_LISTS,
        // so those children are skipped.
        Language.javaScript, Language.typeScript -> methodNode.findFirstChild { (it.type as? IElementType) in JSElementTypes.PARAMETER_LISTS }
        else -> null
      } ?: return emptyList()

      return when (language) {
        Language.java -> extractJavaParameters(parametersNode)
        Language.kotlin -> extractKotlinParameters(parametersNode)
        Language.python -> extractPythonParameters(parametersNode)
        Language.javaScript, Language.typeScript -> extractJavaScriptParameters(parametersNode)
        else -> emptyList()
      }
    }

    private fun extractJavaParameters(parUnion: SyntaxNode): List<ParameterInfo> {
      // Children are matched by the string form of their type, not by element-type identity.
      return parUnion.children().filter { it.type.toString() == "PARAMETER" }.map(ParameterInfoCompanionExtractJavaParametersClosure2).toList()
    }

    private fun extractKotlinParameters(parUnion: SyntaxNode): List<ParameterInfo> {
      return parUnion.children().filter(ParameterInfoCompanionExtractKotlinParametersClosure).map(ParameterInfoCompanionExtractKotlinParametersClosure2).toList()
    }

    private fun extractPythonParameters(parUnion: SyntaxNode): List<ParameterInfo> {
      val parameterTypes = setOf(PyElementTypes.NAMED_PARAMETER, PyElementTypes.SINGLE_STAR_PARAMETER)
      val typeExpressionTypes = setOf(
        PyElementTypes.REFERENCE_EXPRESSION,
        PyElementTypes.SUBSCRIPTION_EXPRESSION,
        PyElementTypes.BINARY_EXPRESSION)
      return parUnion.children().filter(ParameterInfoCompanionExtractPythonParametersClosure(parameterTypes)).map(ParameterInfoCompanionExtractPythonParametersClosure2(typeExpressionTypes)).toList()
    }

    private fun extractJavaScriptParameters(parUnion: SyntaxNode): List<ParameterInfo> {
      // mapNotNull drops children the mapper turns into null, so this list can be shorter than the
      // filtered children.
      return parUnion.children().filter(ParameterInfoCompanionExtractJavaScriptParametersClosure).mapNotNull(ParameterInfoCompanionExtractJavaScriptParametersClosure2).toList()
    }
  }
}
