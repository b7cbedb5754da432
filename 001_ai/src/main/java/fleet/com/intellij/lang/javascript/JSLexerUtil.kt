/*
 * Lookahead helpers that consume the tokens they inspect, so the caller's lexer or iterator ends
 * up past them. canBeGenericArgumentList reads tokens through skipCommentsAndWhitespaces.
 * lookAheadOfLt hands the lexer to a generated parser and maps its verdict. advanceBlockStatement
 * walks a brace-balanced block.
 */
package fleet.com.intellij.lang.javascript

import fleet.com.intellij.lang.javascript.parsing.JSTagOrGenericFlowParser
import fleet.com.intellij.lang.javascript.parsing.JSTagOrGenericParser
import fleet.com.intellij.lang.javascript.parsing.JSTagOrGenericUtil
import fleet.com.intellij.lexer.FlexLexer
import fleet.com.intellij.openapi.progress.ProgressManager
import fleet.com.intellij.psi.tree.IElementType
import fleet.com.intellij.psi.tree.TokenSet

import java.io.IOException

import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic

object JSLexerUtil {
  /**
   * Advances past two significant tokens and accepts an identifier followed by >, a comma, extends
   * (non-Flow only) or a colon (Flow only). For example, T then extends gives true when isFlow is
   * false and false when it is true. A null first token fails the identifier check and gives
   * false.
   */
  @JvmStatic
  @Throws(IOException::class)
  fun canBeGenericArgumentList(lexer: FlexLexer, isFlow: Boolean): Boolean {
    var next = skipCommentsAndWhitespaces(lexer)
    if (next !== JSTokenTypes.IDENTIFIER) return false
    next = skipCommentsAndWhitespaces(lexer)
    return next === JSTokenTypes.GT
           || next === JSTokenTypes.COMMA
           || !isFlow && next === JSTokenTypes.EXTENDS_KEYWORD
           || isFlow && next === JSTokenTypes.COLON
  }

  /**
   * TAG is also the fallback for any parser outcome that lookAheadOfLt does not map explicitly.
   */
  enum class LookAheadOfLtResult { TAG, TAG_OR_GENERIC_PARAMETER, OTHER; }

  @JvmStatic
  fun lookAheadOfLt(isFlow: Boolean, lexer: FlexLexer): LookAheadOfLtResult {
    // The state wraps the lexer, so the parse consumes its tokens; isFlow only chooses which
    // grammar runs.
    val state: JSTagOrGenericUtil.State = JSTagOrGenericUtil.State(lexer)
    if (isFlow) {
      JSTagOrGenericFlowParser.parse_root_(null, state, 0)
    }
    else {
      JSTagOrGenericParser.parse_root_(null, state, 0)
    }
    // A GENERICS result maps to OTHER. Anything unmatched, including null, becomes TAG.
    return when (state.lastElementType) {
      JSTagOrGenericUtil.ElementType.TAG_OR_GENERICS -> {
        LookAheadOfLtResult.TAG_OR_GENERIC_PARAMETER
      }
      JSTagOrGenericUtil.ElementType.GENERICS -> {
        LookAheadOfLtResult.OTHER
      }
      else -> {
        LookAheadOfLtResult.TAG
      }
    }
  }

  @JvmStatic
  @Throws(IOException::class)
  fun skipCommentsAndWhitespaces(lexer: FlexLexer): IElementType? {
    // A state of -1 gives null without advancing. Otherwise the lexer advances at least once, so
    // the current token is never returned.
    if (lexer.yystate() == -1) return null
    var next = lexer.advance()
    while (JSTokenTypes.COMMENTS_AND_WHITESPACES.contains(next)) next = lexer.advance()
    return next
  }

  /**
   * This set joins the listed punctuation and identifier tokens with every OPERATIONS token except
   * is, as and in.
   */
  @JvmField
  val SKIP_WORDS_SCAN_SET: TokenSet = TokenSet.orSet(
    TokenSet.create(JSTokenTypes.WHITE_SPACE, JSTokenTypes.DOT, JSTokenTypes.SEMICOLON, JSTokenTypes.LBRACE, JSTokenTypes.RBRACE,
                    JSTokenTypes.LPAR, JSTokenTypes.RPAR, JSTokenTypes.COLON, JSTokenTypes.COLON_COLON, JSTokenTypes.ANY_IDENTIFIER,
                    JSTokenTypes.LBRACKET, JSTokenTypes.RBRACKET, JSTokenTypes.DOT_DOT, JSTokenTypes.DOT_DOT_DOT),
    TokenSet.andNot(JSTokenTypes.OPERATIONS, TokenSet.create(JSTokenTypes.IS_KEYWORD, JSTokenTypes.AS_KEYWORD, JSTokenTypes.IN_KEYWORD)))

  @JvmStatic
  fun advanceBlockStatement(tokenIterator: Iterator<IElementType>): Boolean {
    // The first token must be {. An empty iterator throws on next() rather than returning false.
    var tokenType: IElementType? = tokenIterator.next()
    if (tokenType !== JSTokenTypes.LBRACE) return false
    var pos: Int = 0
    var balance: Int = 1
    // For { { } } the balance goes 1, 2, 1, 0 and the result is true. For { { the iterator runs
    // out and the result is false.
    while (balance > 0) {
      // Cancellation is checked at pos 0, 1000, 2000 and so on.
      if (pos++ % 1000 == 0) ProgressManager.checkCanceled()
      if (!tokenIterator.hasNext()) return false
      tokenType = tokenIterator.next()
      if (tokenType === JSTokenTypes.LBRACE) {
        balance++
      }
      else if (tokenType === JSTokenTypes.RBRACE) {
        balance--
      }
    }
    return true
  }
}
