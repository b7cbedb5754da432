// Stand-in for the parser API (fleet.*): the Kotlin parser; parse2 parses its text with the real
// Kotlin parser of kotlin-compiler-embeddable.
package fleet.org.jetbrains.kotlin

import fleet.com.intellij.lang.PsiBuilder
import fleet.com.intellij.lexer.Lexer
import fleet.com.intellij.psi.FleetPsiParser
import fleet.com.intellij.psi.tree.TokenSet
import org.jetbrains.kotlin.lexer.KotlinLexer

class KotlinPsiParser : FleetPsiParser {
    override val comments: TokenSet = org.jetbrains.kotlin.lexer.KtTokens.COMMENTS
    override val lexer: Lexer = KotlinLexer()
    override val whitespaces: TokenSet = org.jetbrains.kotlin.lexer.KtTokens.WHITESPACES

    override fun parse(builder: PsiBuilder) {
        org.jetbrains.kotlin.parsing.KotlinParser.parse(builder, null)
    }
}
