package ai.grazie.code.features.javascript.codeblock

import fleet.com.intellij.lang.javascript.BasicJavaScriptStubElementTypes
import fleet.com.intellij.lang.javascript.JSFileElementTypes
import fleet.com.jetbrains.lang.syntax.SyntaxNode

internal object PsiJavaScriptCodeBlockProviderDeclaredWithinReachableClassAncestorsClosure : (SyntaxNode) -> SyntaxNode? {
    /**
     * Next ancestor to visit: none at the file node, three levels up from a class expression,
     * otherwise the direct parent.
     */
    override fun invoke(node: SyntaxNode): SyntaxNode? =
        when (node.type) {
            // The file node ends the walk, so traversal never climbs past the file.
            JSFileElementTypes.FILE -> null
            // A class expression jumps three levels at once; if any of those parents is absent the
            // result is null and the walk stops.
            BasicJavaScriptStubElementTypes.CLASS_EXPRESSION -> node.parent()?.parent()?.parent()
            else -> node.parent()
        }
}
