// Stand-in for the parser API (fleet.*): Kotlin node types, the real ones of kotlin-compiler-embeddable.
// An object (not a type alias) so the project's single-member imports resolve.
package fleet.org.jetbrains.kotlin

import fleet.com.intellij.psi.tree.IElementType

object KtNodeTypes {
    @JvmField val ANNOTATION_ENTRY: IElementType = org.jetbrains.kotlin.KtNodeTypes.ANNOTATION_ENTRY
    @JvmField val BLOCK: IElementType = org.jetbrains.kotlin.KtNodeTypes.BLOCK
    @JvmField val BODY: IElementType = org.jetbrains.kotlin.KtNodeTypes.BODY
    @JvmField val CALL_EXPRESSION: IElementType = org.jetbrains.kotlin.KtNodeTypes.CALL_EXPRESSION
    @JvmField val CATCH: IElementType = org.jetbrains.kotlin.KtNodeTypes.CATCH
    @JvmField val CLASS: IElementType = org.jetbrains.kotlin.KtNodeTypes.CLASS
    @JvmField val CLASS_BODY: IElementType = org.jetbrains.kotlin.KtNodeTypes.CLASS_BODY
    @JvmField val CLASS_INITIALIZER: IElementType = org.jetbrains.kotlin.KtNodeTypes.CLASS_INITIALIZER
    @JvmField val DOT_QUALIFIED_EXPRESSION: IElementType = org.jetbrains.kotlin.KtNodeTypes.DOT_QUALIFIED_EXPRESSION
    @JvmField val DO_WHILE: IElementType = org.jetbrains.kotlin.KtNodeTypes.DO_WHILE
    @JvmField val ELSE: IElementType = org.jetbrains.kotlin.KtNodeTypes.ELSE
    @JvmField val FINALLY: IElementType = org.jetbrains.kotlin.KtNodeTypes.FINALLY
    @JvmField val FOR: IElementType = org.jetbrains.kotlin.KtNodeTypes.FOR
    @JvmField val FUN: IElementType = org.jetbrains.kotlin.KtNodeTypes.FUN
    @JvmField val FUNCTION_LITERAL: IElementType = org.jetbrains.kotlin.KtNodeTypes.FUNCTION_LITERAL
    @JvmField val IF: IElementType = org.jetbrains.kotlin.KtNodeTypes.IF
    @JvmField val IMPORT_ALIAS: IElementType = org.jetbrains.kotlin.KtNodeTypes.IMPORT_ALIAS
    @JvmField val IMPORT_DIRECTIVE: IElementType = org.jetbrains.kotlin.KtNodeTypes.IMPORT_DIRECTIVE
    @JvmField val IMPORT_LIST: IElementType = org.jetbrains.kotlin.KtNodeTypes.IMPORT_LIST
    @JvmField val LAMBDA_EXPRESSION: IElementType = org.jetbrains.kotlin.KtNodeTypes.LAMBDA_EXPRESSION
    @JvmField val MODIFIER_LIST: IElementType = org.jetbrains.kotlin.KtNodeTypes.MODIFIER_LIST
    @JvmField val OBJECT_DECLARATION: IElementType = org.jetbrains.kotlin.KtNodeTypes.OBJECT_DECLARATION
    @JvmField val PACKAGE_DIRECTIVE: IElementType = org.jetbrains.kotlin.KtNodeTypes.PACKAGE_DIRECTIVE
    @JvmField val PRIMARY_CONSTRUCTOR: IElementType = org.jetbrains.kotlin.KtNodeTypes.PRIMARY_CONSTRUCTOR
    @JvmField val PROPERTY: IElementType = org.jetbrains.kotlin.KtNodeTypes.PROPERTY
    @JvmField val PROPERTY_ACCESSOR: IElementType = org.jetbrains.kotlin.KtNodeTypes.PROPERTY_ACCESSOR
    @JvmField val REFERENCE_EXPRESSION: IElementType = org.jetbrains.kotlin.KtNodeTypes.REFERENCE_EXPRESSION
    @JvmField val SECONDARY_CONSTRUCTOR: IElementType = org.jetbrains.kotlin.KtNodeTypes.SECONDARY_CONSTRUCTOR
    @JvmField val STRING_TEMPLATE: IElementType = org.jetbrains.kotlin.KtNodeTypes.STRING_TEMPLATE
    @JvmField val THEN: IElementType = org.jetbrains.kotlin.KtNodeTypes.THEN
    @JvmField val TRY: IElementType = org.jetbrains.kotlin.KtNodeTypes.TRY
    @JvmField val TYPEALIAS: IElementType = org.jetbrains.kotlin.KtNodeTypes.TYPEALIAS
    @JvmField val TYPE_REFERENCE: IElementType = org.jetbrains.kotlin.KtNodeTypes.TYPE_REFERENCE
    @JvmField val VALUE_ARGUMENT: IElementType = org.jetbrains.kotlin.KtNodeTypes.VALUE_ARGUMENT
    @JvmField val VALUE_ARGUMENT_LIST: IElementType = org.jetbrains.kotlin.KtNodeTypes.VALUE_ARGUMENT_LIST
    @JvmField val VALUE_ARGUMENT_NAME: IElementType = org.jetbrains.kotlin.KtNodeTypes.VALUE_ARGUMENT_NAME
    @JvmField val VALUE_PARAMETER: IElementType = org.jetbrains.kotlin.KtNodeTypes.VALUE_PARAMETER
    @JvmField val VALUE_PARAMETER_LIST: IElementType = org.jetbrains.kotlin.KtNodeTypes.VALUE_PARAMETER_LIST
    @JvmField val WHEN: IElementType = org.jetbrains.kotlin.KtNodeTypes.WHEN
    @JvmField val WHEN_ENTRY: IElementType = org.jetbrains.kotlin.KtNodeTypes.WHEN_ENTRY
    @JvmField val WHILE: IElementType = org.jetbrains.kotlin.KtNodeTypes.WHILE

    /** The root of a parsed file, script or not. */
    @JvmField val KT_FILE: IElementType = org.jetbrains.kotlin.psi.stubs.elements.KtFileElementType
    /**
     * The same object as KT_FILE, so a check against KTS_FILE also matches every non-script Kotlin
     * file root, and scripts cannot be told apart by this type.
     */
    @JvmField val KTS_FILE: IElementType = KT_FILE
}
