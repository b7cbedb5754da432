/*
 * Parses parenthesized expressions for JSX-enabled code, so that a colon after the inner
 * expression turns the node into a Flow type cast instead of a plain parenthesized expression. A
 * single builder marker is opened before the left paren and closed once after the closing paren,
 * with its node type chosen by whether a cast was found.
 */
package fleet.com.intellij.lang.javascript.ecmascript6.parsing.jsx

import fleet.com.intellij.lang.ecmascript6.parsing.ES6ExpressionParser
import fleet.com.intellij.lang.ecmascript6.parsing.ES6Parser
import fleet.com.intellij.lang.javascript.JSElementTypes
import fleet.com.intellij.lang.javascript.JSTokenTypes
import fleet.com.intellij.lang.javascript.JavaScriptParserBundle
import fleet.com.intellij.lang.javascript.flow.BasicFlowJSStubElementTypes
import fleet.com.intellij.lang.javascript.parsing.ExpressionParser
import fleet.com.intellij.lang.javascript.parsing.JavaScriptParserBase
import fleet.com.intellij.psi.tree.IElementType

open class JSXExpressionParser<T : JSXParser>(parser : T) : ES6ExpressionParser<T>(parser) {

    /**
     * Requires the current token to be LPAR. The marker spans through the right paren, so both (a)
     * and (a: T) become one node.
     */
    override fun parseParenthesizedExpression() {
        ExpressionParser.LOG.assertTrue(builder.tokenType == JSTokenTypes.LPAR)
        val expr = builder.mark()
        builder.advanceLexer()

        if (!parseExpressionOptional(true)) {
            builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.expression"))
        }
        var elementType: IElementType = JSElementTypes.PARENTHESIZED_EXPRESSION
        // A colon after the expression turns it into a Flow type cast: (expr: Type)
        if (builder.tokenType == JSTokenTypes.COLON) {
            builder.advanceLexer()
            (parser as ES6Parser).typeParser.parseType()
            elementType = BasicFlowJSStubElementTypes.TYPE_CAST
        }
        // A missing RPAR is reported as an error rather than thrown, so expr.done still closes the
        // marker.
        JavaScriptParserBase.checkMatches(builder, JSTokenTypes.RPAR, "javascript.parser.message.expected.rparen")
        expr.done(elementType)
    }
}
