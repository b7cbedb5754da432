// Stand-in for the parser API (fleet.*): Kotlin tokens, the real ones of kotlin-compiler-embeddable.
package fleet.org.jetbrains.kotlin.lexer

import fleet.com.intellij.psi.tree.IElementType
import fleet.com.intellij.psi.tree.TokenSet

object KtTokens {
    @JvmField val BLOCK_COMMENT: IElementType = org.jetbrains.kotlin.lexer.KtTokens.BLOCK_COMMENT
    @JvmField val CLOSING_QUOTE: IElementType = org.jetbrains.kotlin.lexer.KtTokens.CLOSING_QUOTE
    @JvmField val DOC_COMMENT: IElementType = org.jetbrains.kotlin.lexer.KtTokens.DOC_COMMENT
    @JvmField val DOT: IElementType = org.jetbrains.kotlin.lexer.KtTokens.DOT
    @JvmField val EOL_COMMENT: IElementType = org.jetbrains.kotlin.lexer.KtTokens.EOL_COMMENT
    @JvmField val EQ: IElementType = org.jetbrains.kotlin.lexer.KtTokens.EQ
    @JvmField val IDENTIFIER: IElementType = org.jetbrains.kotlin.lexer.KtTokens.IDENTIFIER
    @JvmField val IMPORT_KEYWORD: IElementType = org.jetbrains.kotlin.lexer.KtTokens.IMPORT_KEYWORD
    @JvmField val LBRACE: IElementType = org.jetbrains.kotlin.lexer.KtTokens.LBRACE
    @JvmField val MUL: IElementType = org.jetbrains.kotlin.lexer.KtTokens.MUL
    @JvmField val OPEN_QUOTE: IElementType = org.jetbrains.kotlin.lexer.KtTokens.OPEN_QUOTE
    @JvmField val PRIVATE_KEYWORD: IElementType = org.jetbrains.kotlin.lexer.KtTokens.PRIVATE_KEYWORD
    @JvmField val RBRACE: IElementType = org.jetbrains.kotlin.lexer.KtTokens.RBRACE
    @JvmField val SEMICOLON: IElementType = org.jetbrains.kotlin.lexer.KtTokens.SEMICOLON
    @JvmField val SHEBANG_COMMENT: IElementType = org.jetbrains.kotlin.lexer.KtTokens.SHEBANG_COMMENT
    @JvmField val WHITE_SPACE: IElementType = org.jetbrains.kotlin.lexer.KtTokens.WHITE_SPACE
    @JvmField val COMMENTS: TokenSet = org.jetbrains.kotlin.lexer.KtTokens.COMMENTS
    @JvmField val WHITESPACES: TokenSet = org.jetbrains.kotlin.lexer.KtTokens.WHITESPACES
}
