/*
 * Holds the element types for Flow syntax nodes as shared singletons. Each is created once, when
 * the object is first loaded, by a private factory that wraps the given name in a JSElementType.
 */
package fleet.com.intellij.lang.javascript.flow

import fleet.com.intellij.lang.javascript.FFactory
import fleet.com.intellij.lang.javascript.JSElementType
import fleet.com.intellij.psi.tree.IElementType

object BasicFlowJSStubElementTypes {
    /**
     * The only thing that distinguishes one constant from another is the name string passed to
     * this factory.
     */
    private val factory: FFactory = object : FFactory {
        override fun getElementType(name: String): IElementType = JSElementType(name)
    }
    @JvmField
    val TYPE_CAST: IElementType = factory.getElementType("TYPE_CAST")

    @JvmField
    val MAYBE_TYPE: IElementType = factory.getElementType("MAYBE_TYPE")

    @JvmField
    val FLOW_FUNCTION_SIGNATURE: IElementType= factory.getElementType("FLOW_FUNCTION_SIGNATURE")

    @JvmField
    val FLOW_FUNCTION_TYPE: IElementType= factory.getElementType("FLOW_FUNCTION_TYPE")

    @JvmField
    val FLOW_JS_FUNCTION: IElementType= factory.getElementType("FLOW_JS_FUNCTION")

    @JvmField
    val FLOW_JS_FUNCTION_EXPRESSION: IElementType= factory.getElementType("FLOW_JS_FUNCTION_EXPRESSION")

    @JvmField
    val FLOW_JS_CLASS: IElementType= factory.getElementType("FLOW_JS_CLASS")

    @JvmField
    val FLOW_JS_CLASS_EXPRESSION: IElementType = factory.getElementType("FLOW_JS_CLASS_EXPRESSION")

    @JvmField
    val FLOW_MODULE: IElementType = factory.getElementType("FLOW_MODULE")

    @JvmField
    val DECLARE_EXPORT_DECLARATION: IElementType = factory.getElementType("DECLARE_EXPORT_DECLARATION")
}
