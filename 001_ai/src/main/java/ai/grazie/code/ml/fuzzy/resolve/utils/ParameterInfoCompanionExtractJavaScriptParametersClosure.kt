/*
 * Selects parameter nodes in JavaScript or TypeScript trees: a node matches when its type is
 * either the JavaScript formal parameter or the TypeScript parameter element type.
 */
package ai.grazie.code.ml.fuzzy.resolve.utils

import fleet.com.intellij.lang.javascript.JSStubElementTypes
import fleet.com.intellij.lang.typescript.TypeScriptStubElementTypes
import fleet.com.jetbrains.lang.syntax.SyntaxNode

internal object ParameterInfoCompanionExtractJavaScriptParametersClosure : (SyntaxNode) -> Boolean {
    override operator fun invoke(it: SyntaxNode): Boolean = (it.type == JSStubElementTypes.FORMAL_PARAMETER)
            || (it.type == TypeScriptStubElementTypes.TYPESCRIPT_PARAMETER)
}
