// Stand-in for the parser API (fleet.*): Java tokens, the real ones of kotlin-compiler-embeddable.
package fleet.com.intellij.psi.java

import fleet.com.intellij.psi.tree.IElementType
import fleet.com.intellij.psi.tree.TokenSet

object JavaTokenType {
    @JvmField val ASTERISK: IElementType = org.jetbrains.kotlin.com.intellij.psi.JavaTokenType.ASTERISK
    @JvmField val COMMA: IElementType = org.jetbrains.kotlin.com.intellij.psi.JavaTokenType.COMMA
    @JvmField val C_STYLE_COMMENT: IElementType = org.jetbrains.kotlin.com.intellij.psi.JavaTokenType.C_STYLE_COMMENT
    @JvmField val DOT: IElementType = org.jetbrains.kotlin.com.intellij.psi.JavaTokenType.DOT
    @JvmField val ELLIPSIS: IElementType = org.jetbrains.kotlin.com.intellij.psi.JavaTokenType.ELLIPSIS
    @JvmField val ELSE_KEYWORD: IElementType = org.jetbrains.kotlin.com.intellij.psi.JavaTokenType.ELSE_KEYWORD
    @JvmField val END_OF_LINE_COMMENT: IElementType = org.jetbrains.kotlin.com.intellij.psi.JavaTokenType.END_OF_LINE_COMMENT
    @JvmField val FINALLY_KEYWORD: IElementType = org.jetbrains.kotlin.com.intellij.psi.JavaTokenType.FINALLY_KEYWORD
    @JvmField val IDENTIFIER: IElementType = org.jetbrains.kotlin.com.intellij.psi.JavaTokenType.IDENTIFIER
    @JvmField val LBRACE: IElementType = org.jetbrains.kotlin.com.intellij.psi.JavaTokenType.LBRACE
    @JvmField val LPARENTH: IElementType = org.jetbrains.kotlin.com.intellij.psi.JavaTokenType.LPARENTH
    @JvmField val PRIVATE_KEYWORD: IElementType = org.jetbrains.kotlin.com.intellij.psi.JavaTokenType.PRIVATE_KEYWORD
    @JvmField val RBRACE: IElementType = org.jetbrains.kotlin.com.intellij.psi.JavaTokenType.RBRACE
    @JvmField val RPARENTH: IElementType = org.jetbrains.kotlin.com.intellij.psi.JavaTokenType.RPARENTH
    @JvmField val STRING_LITERAL: IElementType = org.jetbrains.kotlin.com.intellij.psi.JavaTokenType.STRING_LITERAL
    @JvmField val TEXT_BLOCK_LITERAL: IElementType = org.jetbrains.kotlin.com.intellij.psi.JavaTokenType.TEXT_BLOCK_LITERAL
    @JvmField val WHITE_SPACE: IElementType = org.jetbrains.kotlin.com.intellij.psi.JavaTokenType.WHITE_SPACE
}

object JavaDocTokenType {
    @JvmField val ALL_JAVADOC_TOKENS: TokenSet = org.jetbrains.kotlin.com.intellij.psi.JavaDocTokenType.ALL_JAVADOC_TOKENS
}
