/*
 * Exposes JavaScript stub element types as constants on an interface companion. Each constant
 * reads directly from BasicJavaScriptStubElementTypes, so both names hold the same object and ===
 * comparisons agree. Two TokenSets group some of these types. The companion initializes its fields
 * in declaration order when it first loads, so each set must come after the constants it contains.
 */
package fleet.com.intellij.lang.javascript

import fleet.com.intellij.psi.tree.IElementType
import fleet.com.intellij.psi.tree.TokenSet

import kotlin.jvm.JvmField

/**
 * The interface declares no members of its own. Everything is in the companion, reachable as
 * JSStubElementTypes.NAME from both Kotlin and Java.
 */
interface JSStubElementTypes {
  companion object {
    @JvmField
    val FUNCTION_DECLARATION: IElementType =
      BasicJavaScriptStubElementTypes.FUNCTION_DECLARATION
    @JvmField
    val PARAMETER_LIST: IElementType =
      BasicJavaScriptStubElementTypes.PARAMETER_LIST
    @JvmField
    val FORMAL_PARAMETER: IElementType =
      BasicJavaScriptStubElementTypes.FORMAL_PARAMETER
    @JvmField
    val VARIABLE: IElementType = BasicJavaScriptStubElementTypes.VARIABLE
    @JvmField
    val ATTRIBUTE: IElementType = BasicJavaScriptStubElementTypes.ATTRIBUTE
    @JvmField
    val ATTRIBUTE_NAME_VALUE_PAIR: IElementType =
      BasicJavaScriptStubElementTypes.ATTRIBUTE_NAME_VALUE_PAIR
    @JvmField
    val ATTRIBUTE_LIST: IElementType =
      BasicJavaScriptStubElementTypes.ATTRIBUTE_LIST
    @JvmField
    val PACKAGE_STATEMENT: IElementType =
      BasicJavaScriptStubElementTypes.PACKAGE_STATEMENT
    @JvmField
    val IMPORT_STATEMENT: IElementType =
      BasicJavaScriptStubElementTypes.IMPORT_STATEMENT

    //TypeScript
    @JvmField
    val EXTENDS_LIST: IElementType = BasicJavaScriptStubElementTypes.EXTENDS_LIST
    @JvmField
    val EXTENDS_LIST_MEMBER: IElementType =
      BasicJavaScriptStubElementTypes.EXTENDS_LIST_MEMBER

    //ECMA6
    @JvmField
    val ES6_EXTENDS_LIST: IElementType = BasicJavaScriptStubElementTypes.ES6_EXTENDS_LIST

    //TypeScript
    @JvmField
    val IMPLEMENTS_LIST: IElementType = BasicJavaScriptStubElementTypes.IMPLEMENTS_LIST
    /**
     * TypeScript declaration kinds start here. Each one is a plain alias, so changing the base
     * field it reads changes the type seen by every user of this name.
     */
    @JvmField
    val TYPESCRIPT_CLASS: IElementType = BasicJavaScriptStubElementTypes.TYPESCRIPT_CLASS
    @JvmField
    val TYPESCRIPT_CLASS_EXPRESSION: IElementType =
      BasicJavaScriptStubElementTypes.TYPESCRIPT_CLASS_EXPRESSION
    @JvmField
    val TYPESCRIPT_INTERFACE: IElementType = BasicJavaScriptStubElementTypes.TYPESCRIPT_INTERFACE
    @JvmField
    val TYPESCRIPT_ENUM: IElementType = BasicJavaScriptStubElementTypes.TYPESCRIPT_ENUM
    @JvmField
    val TYPESCRIPT_TYPE_ALIAS: IElementType = BasicJavaScriptStubElementTypes.TYPESCRIPT_TYPE_ALIAS
    @JvmField
    val TYPESCRIPT_MODULE: IElementType = BasicJavaScriptStubElementTypes.TYPESCRIPT_MODULE

    /**
     * The signature and function constants follow the same aliasing rule. A === check against one
     * of these names matches nodes created with the base field.
     */
    @JvmField
    val CALL_SIGNATURE: IElementType = BasicJavaScriptStubElementTypes.CALL_SIGNATURE
    @JvmField
    val FUNCTION_SIGNATURE: IElementType =
      BasicJavaScriptStubElementTypes.FUNCTION_SIGNATURE
    @JvmField
    val TYPESCRIPT_FUNCTION: IElementType =
      BasicJavaScriptStubElementTypes.TYPESCRIPT_FUNCTION
    @JvmField
    val TYPESCRIPT_FUNCTION_EXPRESSION: IElementType =
      BasicJavaScriptStubElementTypes.TYPESCRIPT_FUNCTION_EXPRESSION
    @JvmField
    val TYPESCRIPT_FUNCTION_PROPERTY: IElementType =
      BasicJavaScriptStubElementTypes.TYPESCRIPT_FUNCTION_PROPERTY

    //ECMA6
    @JvmField
    val ES6_DECORATOR: IElementType = BasicJavaScriptStubElementTypes.ES6_DECORATOR
    /**
     * This reads NEW_EXPRESSION from the base holder, so it is the same object as NEW_EXPRESSION
     * below, and a check against either name matches both.
     */
    @JvmField
    val TYPESCRIPT_NEW_EXPRESSION: IElementType = BasicJavaScriptStubElementTypes.NEW_EXPRESSION

    //expressions
    @JvmField
    val VAR_STATEMENT: IElementType = BasicJavaScriptStubElementTypes.VAR_STATEMENT
    @JvmField
    val FUNCTION_EXPRESSION: IElementType = BasicJavaScriptStubElementTypes.FUNCTION_EXPRESSION
    @JvmField
    val PROPERTY: IElementType = BasicJavaScriptStubElementTypes.PROPERTY
    @JvmField
    val DEFINITION_EXPRESSION: IElementType = BasicJavaScriptStubElementTypes.DEFINITION_EXPRESSION
    @JvmField
    val LITERAL_EXPRESSION: IElementType = BasicJavaScriptStubElementTypes.LITERAL_EXPRESSION
    @JvmField
    val STRING_TEMPLATE_EXPRESSION: IElementType = BasicJavaScriptStubElementTypes.STRING_TEMPLATE_EXPRESSION
    @JvmField
    val DOC_COMMENT: IElementType = BasicJavaScriptStubElementTypes.DOC_COMMENT
    @JvmField
    val CALL_EXPRESSION: IElementType = BasicJavaScriptStubElementTypes.CALL_EXPRESSION
    /**
     * This is the same instance as TYPESCRIPT_NEW_EXPRESSION above.
     */
    @JvmField
    val NEW_EXPRESSION: IElementType = BasicJavaScriptStubElementTypes.NEW_EXPRESSION
    @JvmField
    val OBJECT_LITERAL_EXPRESSION: IElementType = BasicJavaScriptStubElementTypes.OBJECT_LITERAL_EXPRESSION

    @JvmField
    val ARRAY_LITERAL_EXPRESSION: IElementType = BasicJavaScriptStubElementTypes.ARRAY_LITERAL_EXPRESSION

    @JvmField
    val ASSIGNMENT_EXPRESSION: IElementType = BasicJavaScriptStubElementTypes.ASSIGNMENT_EXPRESSION
    @JvmField
    val RETURN_STATEMENT: IElementType = BasicJavaScriptStubElementTypes.RETURN_STATEMENT

    //ECMA6
    @JvmField
    val DESTRUCTURING_ELEMENT: IElementType = BasicJavaScriptStubElementTypes.DESTRUCTURING_ELEMENT
    @JvmField
    val DESTRUCTURING_OBJECT: IElementType = BasicJavaScriptStubElementTypes.DESTRUCTURING_OBJECT
    @JvmField
    val DESTRUCTURING_ARRAY: IElementType = BasicJavaScriptStubElementTypes.DESTRUCTURING_ARRAY
    @JvmField
    val DESTRUCTURING_ARRAY_REST: IElementType = BasicJavaScriptStubElementTypes.DESTRUCTURING_ARRAY_REST
    @JvmField
    val DESTRUCTURING_PROPERTY: IElementType = BasicJavaScriptStubElementTypes.DESTRUCTURING_PROPERTY
    @JvmField
    val DESTRUCTURING_SHORTHANDED_PROPERTY: IElementType = BasicJavaScriptStubElementTypes.DESTRUCTURING_SHORTHANDED_PROPERTY
    @JvmField
    val SPREAD_EXPRESSION: IElementType = BasicJavaScriptStubElementTypes.SPREAD_EXPRESSION
    @JvmField
    val TYPE_AS_EXPRESSION: IElementType = BasicJavaScriptStubElementTypes.TYPE_AS_EXPRESSION

    /**
     * This set reads the two destructuring properties declared above. It relies on their fields
     * already being set, so it must stay below them.
     */
    @JvmField
    val DESTRUCTURING_PROPERTIES: TokenSet = TokenSet.create(DESTRUCTURING_PROPERTY, DESTRUCTURING_SHORTHANDED_PROPERTY)

    /**
     * This is a one-member set, so membership tests against it match ATTRIBUTE_LIST and nothing
     * else.
     */
    @JvmField
    val ATTRIBUTE_LISTS: TokenSet = TokenSet.create(ATTRIBUTE_LIST)

    /**
     * This constant is declared after the sets and is not in DESTRUCTURING_PROPERTIES, so a
     * membership test on that set does not match it.
     */
    @JvmField
    val DESTRUCTURING_PARAMETER: IElementType = BasicJavaScriptStubElementTypes.DESTRUCTURING_PARAMETER

    /**
     * The nine embedded-content constants start here. None of them belongs to either TokenSet
     * above.
     */
    @JvmField
    val EMBEDDED_CONTENT: IElementType = BasicJavaScriptStubElementTypes.EMBEDDED_CONTENT
    @JvmField
    val EMBEDDED_CONTENT_NO_JSX: IElementType = BasicJavaScriptStubElementTypes.EMBEDDED_CONTENT_NO_JSX
    @JvmField
    val TS_EMBEDDED_CONTENT: IElementType = BasicJavaScriptStubElementTypes.TS_EMBEDDED_CONTENT
    @JvmField
    val TSX_EMBEDDED_CONTENT: IElementType = BasicJavaScriptStubElementTypes.TSX_EMBEDDED_CONTENT
    @JvmField
    val ES6_EMBEDDED_CONTENT: IElementType = BasicJavaScriptStubElementTypes.ES6_EMBEDDED_CONTENT
    @JvmField
    val MOD_EMBEDDED_CONTENT: IElementType = BasicJavaScriptStubElementTypes.MOD_EMBEDDED_CONTENT
    @JvmField
    val MOD_TS_EMBEDDED_CONTENT: IElementType = BasicJavaScriptStubElementTypes.MOD_TS_EMBEDDED_CONTENT
    @JvmField
    val MOD_TSX_EMBEDDED_CONTENT: IElementType = BasicJavaScriptStubElementTypes.MOD_TSX_EMBEDDED_CONTENT
    @JvmField
    val MOD_ES6_EMBEDDED_CONTENT: IElementType = BasicJavaScriptStubElementTypes.MOD_ES6_EMBEDDED_CONTENT
    /**
     * EMBEDDED_EXPRESSION and EMPTY_EXPRESSION are plain aliases with no set membership.
     */
    @JvmField
    val EMBEDDED_EXPRESSION: IElementType = BasicJavaScriptStubElementTypes.EMBEDDED_EXPRESSION
    @JvmField
    val EMPTY_EXPRESSION: IElementType = BasicJavaScriptStubElementTypes.EMPTY_EXPRESSION
    /**
     * FUNCTION_PROPERTY is a separate name from TYPESCRIPT_FUNCTION_PROPERTY above, and each reads
     * its own base field.
     */
    @JvmField
    val FUNCTION_PROPERTY: IElementType = BasicJavaScriptStubElementTypes.FUNCTION_PROPERTY
    @JvmField
    val XML_JS_SCRIPT: IElementType = BasicJavaScriptStubElementTypes.XML_JS_SCRIPT
    @JvmField
    val XML_JS_GENERIC_ARG_SCRIPT: IElementType = BasicJavaScriptStubElementTypes.XML_JS_GENERIC_ARG_SCRIPT
    /**
     * A field added below the TokenSets is not visible to them while they are built. A type that
     * must join a set has to be declared above it.
     */
    @JvmField
    val XML_ATTRIBUTE: IElementType = BasicJavaScriptStubElementTypes.XML_ATTRIBUTE
  }
}
