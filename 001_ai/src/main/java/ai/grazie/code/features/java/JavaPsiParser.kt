/*
 * Adapts the Java parser to the FleetPsiParser interface with the language level fixed at JDK 21.
 * The lexer, comment set and whitespace set come from the Java parser definition, and parse wraps
 * all parsed nodes in one file node.
 */
package ai.grazie.code.features.java

import fleet.com.intellij.lang.PsiBuilder
import fleet.com.intellij.lang.java.JavaParserDefinition
import fleet.com.intellij.lang.java.parser.BasicJavaParserUtil
import fleet.com.intellij.lang.java.parser.JavaParser
import fleet.com.intellij.lexer.Lexer
import fleet.com.intellij.pom.java.LanguageLevel
import fleet.com.intellij.psi.FleetPsiParser
import fleet.com.intellij.psi.tree.TokenSet

class JavaPsiParser : FleetPsiParser {
    override val comments: TokenSet = JavaParserDefinition().commentTokens
    override val lexer: Lexer = JavaParserDefinition.createLexer(LanguageLevel.JDK_21)
    override val whitespaces: TokenSet = JavaParserDefinition().whitespaceTokens

    override fun wrap(builder: PsiBuilder): PsiBuilder =
        builder.apply { BasicJavaParserUtil.setLanguageLevel(this, LanguageLevel.JDK_21) }

    override fun parse(builder: PsiBuilder) {
        // Setting the level here as well means parse does not depend on wrap having run on this
        // builder first.
        BasicJavaParserUtil.setLanguageLevel(builder, LanguageLevel.JDK_21)

        // The root marker, closed as JAVA_FILE after parsing, makes every node the file parser
        // builds a descendant of one file element.
        val root = builder.mark()
        JavaParser.INSTANCE.fileParser.parse(builder)
        root.done(JavaParserDefinition.JAVA_FILE)
    }
}
