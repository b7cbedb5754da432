// Stand-in for the parser API (fleet.*): Java node types. The BASIC_ names stand for the types a real
// parse puts on the tree (IntelliJ's BASIC_ types are only their parents), so == and set checks hold.
package fleet.com.intellij.psi.java.impl.source.tree

import fleet.com.intellij.psi.tree.IElementType
import fleet.com.intellij.psi.tree.TokenSet

object JavaElementType {
    @JvmField val BASIC_ANONYMOUS_CLASS: IElementType = org.jetbrains.kotlin.com.intellij.psi.impl.source.tree.JavaElementType.ANONYMOUS_CLASS
    @JvmField val BASIC_CATCH_SECTION: IElementType = org.jetbrains.kotlin.com.intellij.psi.impl.source.tree.JavaElementType.CATCH_SECTION
    /**
     * BASIC_CLASS and CLASS hold the very same object in this stub, so a check for either one also
     * matches the other's nodes. In IntelliJ the BASIC_ type and the type a parse puts on the tree
     * are separate objects, and only the parent relation links them.
     */
    @JvmField val BASIC_CLASS: IElementType = org.jetbrains.kotlin.com.intellij.psi.impl.source.tree.JavaElementType.CLASS
    @JvmField val BASIC_CODE_BLOCK: IElementType = org.jetbrains.kotlin.com.intellij.psi.impl.source.tree.JavaElementType.CODE_BLOCK
    @JvmField val BASIC_EXPRESSION_LIST: IElementType = org.jetbrains.kotlin.com.intellij.psi.impl.source.tree.JavaElementType.EXPRESSION_LIST
    @JvmField val BASIC_FOREACH_PATTERN_STATEMENT: IElementType = org.jetbrains.kotlin.com.intellij.psi.impl.source.tree.JavaElementType.FOREACH_PATTERN_STATEMENT
    @JvmField val BASIC_FOR_STATEMENT: IElementType = org.jetbrains.kotlin.com.intellij.psi.impl.source.tree.JavaElementType.FOR_STATEMENT
    @JvmField val BASIC_IMPORT_LIST: IElementType = org.jetbrains.kotlin.com.intellij.psi.impl.source.tree.JavaElementType.IMPORT_LIST
    @JvmField val BASIC_JAVA_CODE_REFERENCE: IElementType = org.jetbrains.kotlin.com.intellij.psi.impl.source.tree.JavaElementType.JAVA_CODE_REFERENCE
    @JvmField val BASIC_MODIFIER_LIST: IElementType = org.jetbrains.kotlin.com.intellij.psi.impl.source.tree.JavaElementType.MODIFIER_LIST
    @JvmField val BASIC_PACKAGE_STATEMENT: IElementType = org.jetbrains.kotlin.com.intellij.psi.impl.source.tree.JavaElementType.PACKAGE_STATEMENT
    @JvmField val BASIC_PARAMETER_LIST: IElementType = org.jetbrains.kotlin.com.intellij.psi.impl.source.tree.JavaElementType.PARAMETER_LIST
    @JvmField val BASIC_SWITCH_LABELED_RULE: IElementType = org.jetbrains.kotlin.com.intellij.psi.impl.source.tree.JavaElementType.SWITCH_LABELED_RULE
    @JvmField val BLOCK_STATEMENT: IElementType = org.jetbrains.kotlin.com.intellij.psi.impl.source.tree.JavaElementType.BLOCK_STATEMENT
    @JvmField val CLASS: IElementType = org.jetbrains.kotlin.com.intellij.psi.impl.source.tree.JavaElementType.CLASS
    @JvmField val DO_WHILE_STATEMENT: IElementType = org.jetbrains.kotlin.com.intellij.psi.impl.source.tree.JavaElementType.DO_WHILE_STATEMENT
    @JvmField val FIELD: IElementType = org.jetbrains.kotlin.com.intellij.psi.impl.source.tree.JavaElementType.FIELD
    @JvmField val FOREACH_STATEMENT: IElementType = org.jetbrains.kotlin.com.intellij.psi.impl.source.tree.JavaElementType.FOREACH_STATEMENT
    @JvmField val IF_STATEMENT: IElementType = org.jetbrains.kotlin.com.intellij.psi.impl.source.tree.JavaElementType.IF_STATEMENT
    @JvmField val IMPORT_STATEMENT: IElementType = org.jetbrains.kotlin.com.intellij.psi.impl.source.tree.JavaElementType.IMPORT_STATEMENT
    @JvmField val LAMBDA_EXPRESSION: IElementType = org.jetbrains.kotlin.com.intellij.psi.impl.source.tree.JavaElementType.LAMBDA_EXPRESSION
    @JvmField val LOCAL_VARIABLE: IElementType = org.jetbrains.kotlin.com.intellij.psi.impl.source.tree.JavaElementType.LOCAL_VARIABLE
    @JvmField val METHOD: IElementType = org.jetbrains.kotlin.com.intellij.psi.impl.source.tree.JavaElementType.METHOD
    @JvmField val METHOD_CALL_EXPRESSION: IElementType = org.jetbrains.kotlin.com.intellij.psi.impl.source.tree.JavaElementType.METHOD_CALL_EXPRESSION
    @JvmField val PARAMETER: IElementType = org.jetbrains.kotlin.com.intellij.psi.impl.source.tree.JavaElementType.PARAMETER
    @JvmField val REFERENCE_EXPRESSION: IElementType = org.jetbrains.kotlin.com.intellij.psi.impl.source.tree.JavaElementType.REFERENCE_EXPRESSION
    @JvmField val SWITCH_EXPRESSION: IElementType = org.jetbrains.kotlin.com.intellij.psi.impl.source.tree.JavaElementType.SWITCH_EXPRESSION
    @JvmField val SWITCH_LABEL_STATEMENT: IElementType = org.jetbrains.kotlin.com.intellij.psi.impl.source.tree.JavaElementType.SWITCH_LABEL_STATEMENT
    @JvmField val SWITCH_STATEMENT: IElementType = org.jetbrains.kotlin.com.intellij.psi.impl.source.tree.JavaElementType.SWITCH_STATEMENT
    @JvmField val SYNCHRONIZED_STATEMENT: IElementType = org.jetbrains.kotlin.com.intellij.psi.impl.source.tree.JavaElementType.SYNCHRONIZED_STATEMENT
    @JvmField val TRY_STATEMENT: IElementType = org.jetbrains.kotlin.com.intellij.psi.impl.source.tree.JavaElementType.TRY_STATEMENT
    @JvmField val WHILE_STATEMENT: IElementType = org.jetbrains.kotlin.com.intellij.psi.impl.source.tree.JavaElementType.WHILE_STATEMENT
}

object JavaDocElementType {
    @JvmField val DOC_COMMENT: IElementType = org.jetbrains.kotlin.com.intellij.psi.impl.source.tree.JavaDocElementType.DOC_COMMENT
}

object ElementType {
    @JvmField val JAVA_STATEMENT_BIT_SET: TokenSet = org.jetbrains.kotlin.com.intellij.psi.impl.source.tree.ElementType.JAVA_STATEMENT_BIT_SET
}
