// Stand-in for the parser API (fleet.*): the JavaScript and TypeScript element and token types the
// project's files read (the project's own JSElementTypes, JSStubElementTypes and BasicFlowJSStubElementTypes
// build on these), made for the tree-sitter backend in fleet.com.intellij.javascript.
package fleet.com.intellij.lang.javascript

import fleet.com.intellij.lang.javascript.types.JSBlockStatementElementType
import fleet.com.intellij.lang.javascript.types.JSFunctionPropertyElementType
import fleet.com.intellij.lang.javascript.types.JSPropertyElementType
import fleet.com.intellij.lang.javascript.types.JSWhiteSpaceTokenType
import fleet.com.intellij.psi.tree.IElementType
import fleet.com.intellij.psi.tree.TokenSet
import java.util.concurrent.ConcurrentHashMap
import org.jetbrains.kotlin.com.intellij.lang.Language

object JSLanguage : Language("JavaScript")

/** An element or token type of a JavaScript or TypeScript syntax tree. */
open class JSElementType(debugName: String) : IElementType(debugName, JSLanguage)

class JSEqualElementType(debugName: String) : JSElementType(debugName)

/** Makes the element type of a name. */
interface FFactory {
    fun getElementType(name: String): IElementType
}

object JSFileElementTypes {
    @JvmField val FILE: IElementType = JSElementType("JS:FILE")
}

object JSTokenTypes {
    @JvmField val IDENTIFIER: IElementType = JSElementType("IDENTIFIER")
    @JvmField val WHITE_SPACE: IElementType = JSWhiteSpaceTokenType("WHITE_SPACE")
    @JvmField val XML_TAG_WHITE_SPACE: IElementType = JSWhiteSpaceTokenType("XML_TAG_WHITE_SPACE")
    @JvmField val END_OF_LINE_COMMENT: IElementType = JSElementType("END_OF_LINE_COMMENT")
    @JvmField val C_STYLE_COMMENT: IElementType = JSElementType("C_STYLE_COMMENT")
    @JvmField val DOC_COMMENT: IElementType = JSElementType("DOC_COMMENT")
    @JvmField val STRING_LITERAL: IElementType = JSElementType("STRING_LITERAL")
    @JvmField val NUMERIC_LITERAL: IElementType = JSElementType("NUMERIC_LITERAL")

    /** The token of each keyword and operator, by its text. */
    private val byText = ConcurrentHashMap<String, IElementType>()
    /**
     * Unlike IntelliJ's JSTokenTypes, whose tokens are a fixed set of constants, this makes a
     * token type for any text the first time that text is asked for and caches it, so the same
     * text always gives the same object. Text in names takes the name given there, all-letter text
     * becomes its capitals plus _KEYWORD (typeof gives TYPEOF_KEYWORD), and anything else gets JS:
     * in front (+ gives JS:+, not a PLUS token). Only = gets a JSEqualElementType.
     */
    fun ofText(text: String): IElementType = byText.computeIfAbsent(text) {
        val name = names[it] ?: if (it.all(Char::isLetter)) "${it.uppercase()}_KEYWORD" else "JS:$it"
        if (it == "=") JSEqualElementType(name) else JSElementType(name)
    }
    private val names = mapOf(
        "=" to "EQ", "," to "COMMA", ":" to "COLON", "." to "DOT", "..." to "DOT_DOT_DOT", "?." to "ELVIS", "(" to "LPAR",
        ")" to "RPAR", "{" to "LBRACE", "}" to "RBRACE", "*" to "MULT", "$" to "DOLLAR", "+=" to "PLUSEQ", "-=" to "MINUSEQ",
        "*=" to "MULTEQ", "/=" to "DIVEQ", "%=" to "PERCEQ", "&&=" to "AND_AND_EQ", "||=" to "OR_OR_EQ", "??=" to "QUEST_QUEST_EQ",
    )

    @JvmField val EQ = ofText("=")
    @JvmField val COMMA = ofText(",")
    @JvmField val COLON = ofText(":")
    @JvmField val DOT = ofText(".")
    @JvmField val DOT_DOT_DOT = ofText("...")
    @JvmField val ELVIS = ofText("?.")
    @JvmField val LPAR = ofText("(")
    @JvmField val RPAR = ofText(")")
    @JvmField val LBRACE = ofText("{")
    @JvmField val MULT = ofText("*")
    @JvmField val DOLLAR = ofText("$")
    @JvmField val AS_KEYWORD = ofText("as")
    @JvmField val DEFAULT_KEYWORD = ofText("default")
    @JvmField val ASSIGNMENT_OPERATIONS: TokenSet = TokenSet.create(*listOf("+=", "-=", "*=", "/=", "%=", "&&=", "||=", "??=").map(::ofText).toTypedArray())
    @JvmField val PARSER_WHITE_SPACE_TOKENS: TokenSet = TokenSet.create(WHITE_SPACE)
    @JvmField val COMMENTS_AND_WHITESPACES: TokenSet = TokenSet.create(WHITE_SPACE, END_OF_LINE_COMMENT, C_STYLE_COMMENT, DOC_COMMENT)
}

object BasicJavaScriptStubElementTypes {
    /** The type of each other tree-sitter node kind, named after it. */
    private val byKind = ConcurrentHashMap<String, IElementType>()
    /**
     * IntelliJ's element types are a fixed set, but here any tree-sitter kind gets a type on first
     * request, named JS: plus the kind in capitals (member_expression would give
     * JS:MEMBER_EXPRESSION). It is cached, so one kind always yields the same object.
     */
    fun ofKind(kind: String): IElementType = byKind.computeIfAbsent(kind) { JSElementType("JS:${it.uppercase()}") }

    @JvmField val BLOCK_STATEMENT: IElementType = JSBlockStatementElementType("BLOCK_STATEMENT")
    @JvmField val PROPERTY: IElementType = JSPropertyElementType("PROPERTY")
    @JvmField val FUNCTION_PROPERTY: IElementType = JSFunctionPropertyElementType("FUNCTION_PROPERTY")
    @JvmField val TYPESCRIPT_FUNCTION_PROPERTY: IElementType = JSFunctionPropertyElementType("TYPESCRIPT_FUNCTION_PROPERTY")
    @JvmField val ARRAY_LITERAL_EXPRESSION = JSElementType("ARRAY_LITERAL_EXPRESSION")
    @JvmField val ASSIGNMENT_EXPRESSION = JSElementType("ASSIGNMENT_EXPRESSION")
    @JvmField val ATTRIBUTE = JSElementType("ATTRIBUTE")
    @JvmField val ATTRIBUTE_LIST = JSElementType("ATTRIBUTE_LIST")
    @JvmField val ATTRIBUTE_NAME_VALUE_PAIR = JSElementType("ATTRIBUTE_NAME_VALUE_PAIR")
    @JvmField val CALL_EXPRESSION = JSElementType("CALL_EXPRESSION")
    @JvmField val CALL_SIGNATURE = JSElementType("CALL_SIGNATURE")
    @JvmField val CLASS = JSElementType("CLASS")
    @JvmField val CLASS_EXPRESSION = JSElementType("CLASS_EXPRESSION")
    @JvmField val DEFINITION_EXPRESSION = JSElementType("DEFINITION_EXPRESSION")
    @JvmField val DESTRUCTURING_ARRAY = JSElementType("DESTRUCTURING_ARRAY")
    @JvmField val DESTRUCTURING_ARRAY_REST = JSElementType("DESTRUCTURING_ARRAY_REST")
    @JvmField val DESTRUCTURING_ELEMENT = JSElementType("DESTRUCTURING_ELEMENT")
    @JvmField val DESTRUCTURING_OBJECT = JSElementType("DESTRUCTURING_OBJECT")
    @JvmField val DESTRUCTURING_PARAMETER = JSElementType("DESTRUCTURING_PARAMETER")
    @JvmField val DESTRUCTURING_PROPERTY = JSElementType("DESTRUCTURING_PROPERTY")
    @JvmField val DESTRUCTURING_SHORTHANDED_PROPERTY = JSElementType("DESTRUCTURING_SHORTHANDED_PROPERTY")
    @JvmField val DOC_COMMENT = JSElementType("JS_DOC_COMMENT")
    @JvmField val EMBEDDED_CONTENT = JSElementType("EMBEDDED_CONTENT")
    @JvmField val EMBEDDED_CONTENT_NO_JSX = JSElementType("EMBEDDED_CONTENT_NO_JSX")
    @JvmField val EMBEDDED_EXPRESSION = JSElementType("EMBEDDED_EXPRESSION")
    @JvmField val EMPTY_EXPRESSION = JSElementType("EMPTY_EXPRESSION")
    @JvmField val ES6_DECORATOR = JSElementType("ES6_DECORATOR")
    @JvmField val ES6_DECORATOR_DECLARATION = JSElementType("ES6_DECORATOR_DECLARATION")
    @JvmField val ES6_EMBEDDED_CONTENT = JSElementType("ES6_EMBEDDED_CONTENT")
    @JvmField val ES6_EXTENDS_LIST = JSElementType("ES6_EXTENDS_LIST")
    @JvmField val EXPORT_DEFAULT_ASSIGNMENT = JSElementType("EXPORT_DEFAULT_ASSIGNMENT")
    @JvmField val EXTENDS_LIST = JSElementType("EXTENDS_LIST")
    @JvmField val EXTENDS_LIST_MEMBER = JSElementType("EXTENDS_LIST_MEMBER")
    @JvmField val FIELD = JSElementType("FIELD")
    @JvmField val FIELD_STATEMENT = JSElementType("FIELD_STATEMENT")
    @JvmField val FORMAL_PARAMETER = JSElementType("FORMAL_PARAMETER")
    @JvmField val FROM_CLAUSE = JSElementType("FROM_CLAUSE")
    @JvmField val FUNCTION_DECLARATION = JSElementType("FUNCTION_DECLARATION")
    @JvmField val FUNCTION_EXPRESSION = JSElementType("FUNCTION_EXPRESSION")
    @JvmField val FUNCTION_SIGNATURE = JSElementType("FUNCTION_SIGNATURE")
    @JvmField val IMPLEMENTS_LIST = JSElementType("IMPLEMENTS_LIST")
    @JvmField val IMPORTED_BINDING = JSElementType("IMPORTED_BINDING")
    @JvmField val IMPORT_CALL = JSElementType("IMPORT_CALL")
    @JvmField val IMPORT_DECLARATION = JSElementType("IMPORT_DECLARATION")
    @JvmField val IMPORT_SPECIFIER = JSElementType("IMPORT_SPECIFIER")
    @JvmField val IMPORT_SPECIFIER_ALIAS = JSElementType("IMPORT_SPECIFIER_ALIAS")
    @JvmField val IMPORT_STATEMENT = JSElementType("IMPORT_STATEMENT")
    @JvmField val LITERAL_EXPRESSION = JSElementType("LITERAL_EXPRESSION")
    @JvmField val MOD_EMBEDDED_CONTENT = JSElementType("MOD_EMBEDDED_CONTENT")
    @JvmField val MOD_ES6_EMBEDDED_CONTENT = JSElementType("MOD_ES6_EMBEDDED_CONTENT")
    @JvmField val MOD_TSX_EMBEDDED_CONTENT = JSElementType("MOD_TSX_EMBEDDED_CONTENT")
    @JvmField val MOD_TS_EMBEDDED_CONTENT = JSElementType("MOD_TS_EMBEDDED_CONTENT")
    @JvmField val NAMED_IMPORTS = JSElementType("NAMED_IMPORTS")
    @JvmField val NEW_EXPRESSION = JSElementType("NEW_EXPRESSION")
    @JvmField val OBJECT_LITERAL_EXPRESSION = JSElementType("OBJECT_LITERAL_EXPRESSION")
    @JvmField val PACKAGE_STATEMENT = JSElementType("PACKAGE_STATEMENT")
    @JvmField val PARAMETER_LIST = JSElementType("PARAMETER_LIST")
    @JvmField val RETURN_STATEMENT = JSElementType("RETURN_STATEMENT")
    @JvmField val SPREAD_EXPRESSION = JSElementType("SPREAD_EXPRESSION")
    @JvmField val STRING_TEMPLATE_EXPRESSION = JSElementType("STRING_TEMPLATE_EXPRESSION")
    @JvmField val TSX_EMBEDDED_CONTENT = JSElementType("TSX_EMBEDDED_CONTENT")
    @JvmField val TS_EMBEDDED_CONTENT = JSElementType("TS_EMBEDDED_CONTENT")
    @JvmField val TYPESCRIPT_CLASS = JSElementType("TYPESCRIPT_CLASS")
    @JvmField val TYPESCRIPT_CLASS_EXPRESSION = JSElementType("TYPESCRIPT_CLASS_EXPRESSION")
    @JvmField val TYPESCRIPT_ENUM = JSElementType("TYPESCRIPT_ENUM")
    @JvmField val TYPESCRIPT_FUNCTION = JSElementType("TYPESCRIPT_FUNCTION")
    @JvmField val TYPESCRIPT_FUNCTION_EXPRESSION = JSElementType("TYPESCRIPT_FUNCTION_EXPRESSION")
    @JvmField val TYPESCRIPT_INTERFACE = JSElementType("TYPESCRIPT_INTERFACE")
    @JvmField val TYPESCRIPT_MODULE = JSElementType("TYPESCRIPT_MODULE")
    @JvmField val TYPESCRIPT_NEW_EXPRESSION = JSElementType("TYPESCRIPT_NEW_EXPRESSION")
    @JvmField val TYPESCRIPT_TYPE_ALIAS = JSElementType("TYPESCRIPT_TYPE_ALIAS")
    @JvmField val TYPE_AS_EXPRESSION = JSElementType("TYPE_AS_EXPRESSION")
    @JvmField val VARIABLE = JSElementType("VARIABLE")
    @JvmField val VAR_STATEMENT = JSElementType("VAR_STATEMENT")
    @JvmField val XML_ATTRIBUTE = JSElementType("XML_ATTRIBUTE")
    @JvmField val XML_JS_GENERIC_ARG_SCRIPT = JSElementType("XML_JS_GENERIC_ARG_SCRIPT")
    @JvmField val XML_JS_SCRIPT = JSElementType("XML_JS_SCRIPT")
}

object JSExtendedLanguagesTokenSetProvider {
    @JvmField val BLOCK_STATEMENTS: TokenSet = TokenSet.create(BasicJavaScriptStubElementTypes.BLOCK_STATEMENT)
}
