// Stand-in for the parser API (fleet.*): the TypeScript file type, as the tree-sitter backend's
// TxPsiParser puts it at the root.
package fleet.com.intellij.lang.javascript.dialects

import fleet.com.intellij.lang.javascript.JSElementType
import fleet.com.intellij.psi.tree.IElementType

class TypeScriptParserDefinition {
    val fileNodeType: IElementType get() = FILE

    private companion object {
        val FILE: IElementType = JSElementType("TS:FILE")
    }
}
