/*
 * Maps an argument syntax node to an ArgumentInfo that pairs the text of every identifier token
 * beneath it with the keyword's name when the argument is a keyword argument.
 */
package ai.grazie.code.ml.fuzzy.resolve.utils

import ai.grazie.code.insight.psi.getTextAsStr
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.descendants
import fleet.com.jetbrains.lang.syntax.findFirstChild
import fleet.com.jetbrains.python.PyElementTypes
import fleet.com.jetbrains.python.PyTokenTypes

internal object ArgumentInfoCompanionBuildClosure6 : (SyntaxNode) -> ArgumentInfo {
    // Identifiers joined by spaces (null if none); the name is only set for keyword arguments.
    override fun invoke(arg: SyntaxNode): ArgumentInfo = ArgumentInfo(
        arg.descendants()
            .filter { it.type == PyTokenTypes.IDENTIFIER }
            .joinToString(separator = " ") { it.text }
            .ifEmpty { null },
        if (arg.type == PyElementTypes.KEYWORD_ARGUMENT_EXPRESSION) {
            // The keyword is the first identifier child, so for key=value the joined text is "key
            // value" while this yields "key"; with no identifier child the name stays null.
            arg.findFirstChild { it.type == PyTokenTypes.IDENTIFIER }?.getTextAsStr()
        } else null
    )
}
