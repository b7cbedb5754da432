package ai.grazie.code.ml.fuzzy.resolve.utils

import fleet.com.intellij.lang.javascript.JSTokenTypes
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.descendants

/**
 * JavaScript variant: every identifier token under the argument, at any depth, joins the text; an
 * argument with none gives null text.
 */
internal object ArgumentInfoCompanionBuildClosure8 : (SyntaxNode) -> ArgumentInfo {
    // Identifiers joined by spaces (null if none); no argument name is collected here.
    override fun invoke(arg: SyntaxNode): ArgumentInfo = ArgumentInfo(
        arg.descendants()
            .filter { it.type == JSTokenTypes.IDENTIFIER }
            .joinToString(separator = " ") { it.text }
            .ifEmpty { null },
        null
    )
}
