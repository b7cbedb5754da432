// Stand-in for the parser API (fleet.*): the TypeScript element types the project's files read.
package fleet.com.intellij.lang.typescript

import fleet.com.intellij.lang.javascript.JSElementType
import fleet.com.intellij.psi.tree.IElementType

object BasicTypeScriptStubElementTypes {
    @JvmField val ENUM_FIELD_STATEMENT: IElementType = JSElementType("ENUM_FIELD_STATEMENT")
    @JvmField val EXPORT_ASSIGNMENT: IElementType = JSElementType("EXPORT_ASSIGNMENT")
    @JvmField val TYPESCRIPT_ENUM_FIELD: IElementType = JSElementType("TYPESCRIPT_ENUM_FIELD")
    @JvmField val TYPESCRIPT_FIELD: IElementType = JSElementType("TYPESCRIPT_FIELD")
    @JvmField val TYPESCRIPT_PARAMETER: IElementType = JSElementType("TYPESCRIPT_PARAMETER")
    @JvmField val TYPESCRIPT_PARAMETER_LIST: IElementType = JSElementType("TYPESCRIPT_PARAMETER_LIST")
    @JvmField val TYPESCRIPT_VARIABLE: IElementType = JSElementType("TYPESCRIPT_VARIABLE")
}

object TypeScriptStubElementTypes {
    @JvmField val TYPESCRIPT_FIELD: IElementType = BasicTypeScriptStubElementTypes.TYPESCRIPT_FIELD
    @JvmField val TYPESCRIPT_PARAMETER: IElementType = BasicTypeScriptStubElementTypes.TYPESCRIPT_PARAMETER
}
