/*
 * Turns the syntax node of a call's argument list into one ArgumentInfo per argument for Java,
 * Kotlin, Python, JavaScript and TypeScript; any other language yields an empty list. Each record
 * keeps the identifier tokens found anywhere inside one argument, joined by spaces. It also keeps
 * the argument's name, which the Kotlin branch reads from a named argument and the Java branch
 * always leaves null. The Java and Kotlin branches do the work inline, while the Python and
 * JavaScript/TypeScript branches pass their separator token sets to helper objects.
 */
package ai.grazie.code.ml.fuzzy.resolve.utils

import ai.grazie.code.files.model.Language
import ai.grazie.code.insight.psi.getTextAsStr
import fleet.com.intellij.lang.javascript.JSTokenTypes
import fleet.com.intellij.psi.java.JavaTokenType
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.children
import fleet.com.jetbrains.lang.syntax.descendants
import fleet.com.jetbrains.lang.syntax.findFirstChild
import fleet.com.jetbrains.python.PyTokenTypes
import fleet.org.jetbrains.kotlin.KtNodeTypes
import fleet.org.jetbrains.kotlin.lexer.KtTokens
import kotlinx.serialization.Serializable

/**
 * identifiers is null when an argument contains no identifier token, and name is null when no name
 * is found.
 */
@Serializable
data class ArgumentInfo(
    val identifiers: String?,
    val name: String?
) {
    companion object {
        /**
         * The order of the result follows the order of the argument list's direct children.
         */
        fun build(argumentList: SyntaxNode, language: Language): List<ArgumentInfo> {
            return when (language) {
                Language.java -> {
                    // These tokens separate arguments rather than form them, so every other direct
                    // child counts as one argument.
                    val whitespace = setOf(
                        JavaTokenType.LPARENTH,
                        JavaTokenType.RPARENTH,
                        JavaTokenType.COMMA,
                        JavaTokenType.WHITE_SPACE
                    )

                    // For the list (a.b, 1), the first argument gives "a b" and the second gives
                    // null, because it has no identifiers.
                    argumentList.children().filter { it.type !in whitespace }.map { arg ->
                        val identifiers = arg.descendants()
                            .filter { it.type == JavaTokenType.IDENTIFIER }
                            .joinToString(" ") { it.text }
                            .ifEmpty { null }
                        ArgumentInfo(identifiers, null)
                    }.toList()
                }
                Language.kotlin -> {
                    // Only VALUE_ARGUMENT children are kept, so this branch needs no separator
                    // set.
                    argumentList.children().filter { it.type == KtNodeTypes.VALUE_ARGUMENT }.map { arg ->
                        val identifiers = arg.descendants()
                            .filter { it.type == KtTokens.IDENTIFIER }
                            .joinToString(" ") { it.text }
                            .ifEmpty { null }
                        // For foo(x = bar), name is "x" and identifiers is "x bar", because the
                        // name's identifier is also a descendant of the argument.
                        val name = arg.findFirstChild { it.type == KtNodeTypes.VALUE_ARGUMENT_NAME }
                            ?.findFirstChild { it.type == KtTokens.IDENTIFIER }
                            ?.getTextAsStr()
                        ArgumentInfo(identifiers, name)
                    }.toList()
                }
                Language.python -> {
                    // Besides the brackets and commas, the Python set also skips line breaks,
                    // tabs, end-of-line comments and docstrings that can sit between arguments.
                    val whitespace = setOf(
                        PyTokenTypes.LPAR,
                        PyTokenTypes.RPAR,
                        PyTokenTypes.COMMA,
                        PyTokenTypes.SPACE,
                        PyTokenTypes.LINE_BREAK,
                        PyTokenTypes.TAB,
                        PyTokenTypes.END_OF_LINE_COMMENT,
                        PyTokenTypes.DOCSTRING
                    )

                    argumentList
                        .children()
                        .filter(ArgumentInfoCompanionBuildClosure5(whitespace))
                        .map(ArgumentInfoCompanionBuildClosure6)
                        .toList()
                }
                // JavaScript and TypeScript share this branch and its JS token types.
                Language.javaScript, Language.typeScript -> {
                    val whitespace = setOf(
                        JSTokenTypes.LPAR,
                        JSTokenTypes.RPAR,
                        JSTokenTypes.COMMA,
                        JSTokenTypes.WHITE_SPACE
                    )

                    argumentList
                        .children()
                        .filter(ArgumentInfoCompanionBuildClosure7(whitespace))
                        .map(ArgumentInfoCompanionBuildClosure8)
                        .toList()
                }
                else -> emptyList()
            }
        }

    }
}
