// Stand-in for the parser API (fleet.*): a parser the project's code names, and IntelliJ's real
// generic token types.
package fleet.com.intellij.psi

import fleet.com.intellij.lang.PsiBuilder
import fleet.com.intellij.lexer.Lexer
import fleet.com.intellij.psi.tree.TokenSet

typealias TokenType = org.jetbrains.kotlin.com.intellij.psi.TokenType

/**
 * A parser of one language: its lexer and its comment and whitespace tokens, and how it builds a
 * tree. [fleet.com.jetbrains.lang.parsing.builder.parse2] parses text with it.
 */
interface FleetPsiParser {
    val comments: TokenSet
    val lexer: Lexer
    val whitespaces: TokenSet
    fun wrap(builder: PsiBuilder): PsiBuilder = builder
    fun parse(builder: PsiBuilder)
}
