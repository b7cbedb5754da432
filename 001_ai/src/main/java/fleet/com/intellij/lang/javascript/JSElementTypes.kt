/*
 * Defines the JavaScript parser's node types as shared constants, along with the token sets that
 * group related types across the JavaScript, TypeScript and Flow dialects. Most constants come
 * from the private factory, a few call the JSElementType constructor directly, and some reuse
 * types owned by the stub element type holders. Kotlin initializes the object's properties in
 * textual order, so each set built from other fields of this object must stay below the fields it
 * reads. If a set moves above those fields, it would read them before they are assigned and
 * capture null instead of the type.
 */
package fleet.com.intellij.lang.javascript

import fleet.com.intellij.lang.javascript.flow.BasicFlowJSStubElementTypes
import fleet.com.intellij.lang.javascript.types.JSBlockStatementElementType
import fleet.com.intellij.lang.javascript.types.JSFunctionPropertyElementType
import fleet.com.intellij.lang.javascript.types.JSPropertyElementType
import fleet.com.intellij.lang.javascript.types.JSWhiteSpaceTokenType
import fleet.com.intellij.lang.typescript.BasicTypeScriptStubElementTypes
import fleet.com.intellij.psi.tree.IElementType
import fleet.com.intellij.psi.tree.TokenSet
import fleet.com.intellij.psi.xml.XmlTokenType

import kotlin.jvm.JvmField

object JSElementTypes {
    /**
     * Returns a new JSElementType for each call, so every constant built here is its own instance,
     * and the field holding it is the one copy callers compare against. The factory must stay
     * first in the object because every later initializer that calls it runs in declaration order.
     */
    private val factory: FFactory = object : FFactory {
      override fun getElementType(name: String): IElementType = JSElementType(name)
    }

    @JvmField
    val XML_TEXT: IElementType = JSElementType("XML_TEXT")

    @JvmField
    val XML_ATTRIBUTE_VALUE: IElementType = JSElementType("XML_ATTRIBUTE_VALUE")

    /**
     * As with every type created in this object, the string passed in matches the field name,
     * which keeps debug output readable.
     */
    @JvmField
    val ARGUMENT_LIST: IElementType = factory.getElementType("ARGUMENT_LIST")

    @JvmField
    val E4X_FILTER_QUERY_ARGUMENT_LIST: IElementType = factory.getElementType("E4X_FILTER_QUERY_ARGUMENT_LIST")

    @JvmField
    val E4X_NAMESPACE_REFERENCE: IElementType = factory.getElementType("E4X_NAMESPACE_REFERENCE")

    @JvmField
    val SUPER_EXPRESSION: IElementType = factory.getElementType("SUPER_EXPRESSION")

    @JvmField
    val GENERIC_SIGNATURE: IElementType = factory.getElementType("GENERIC_SIGNATURE")

    @JvmField
    val CONDITIONAL_COMPILE_VARIABLE_REFERENCE: IElementType = factory.getElementType("CONDITIONAL_COMPILE_VARIABLE_REFERENCE")

    // Statement
    @JvmField
    val BLOCK_STATEMENT_EAGER: IElementType = factory.getElementType("BLOCK_STATEMENT_EAGER")

    @JvmField
    val LABELED_STATEMENT: IElementType = factory.getElementType("LABELED_STATEMENT")

    @JvmField
    val EXPRESSION_STATEMENT: IElementType = factory.getElementType("EXPRESSION_STATEMENT")

    @JvmField
    val DEBUGGER_STATEMENT: IElementType = factory.getElementType("DEBUGGER_STATEMENT")

    @JvmField
    val EMPTY_STATEMENT: IElementType = factory.getElementType("EMPTY_STATEMENT")

    @JvmField
    val IF_STATEMENT: IElementType = factory.getElementType("IF_STATEMENT")

    @JvmField
    val CONTINUE_STATEMENT: IElementType = factory.getElementType("CONTINUE_STATEMENT")

    @JvmField
    val BREAK_STATEMENT: IElementType = factory.getElementType("BREAK_STATEMENT")

    @JvmField
    val WITH_STATEMENT: IElementType = factory.getElementType("WITH_STATEMENT")

    @JvmField
    val THROW_STATEMENT: IElementType = factory.getElementType("THROW_STATEMENT")

    @JvmField
    val TRY_STATEMENT: IElementType = factory.getElementType("TRY_STATEMENT")

    @JvmField
    val CATCH_BLOCK: IElementType = factory.getElementType("CATCH_BLOCK")

    @JvmField
    val CASE_CLAUSE: IElementType = factory.getElementType("CASE_CLAUSE")

    @JvmField
    val SWITCH_STATEMENT: IElementType = factory.getElementType("SWITCH_STATEMENT")

    @JvmField
    val FOR_STATEMENT: IElementType = factory.getElementType("FOR_STATEMENT")

    @JvmField
    val FOR_IN_STATEMENT: IElementType = factory.getElementType("FOR_IN_STATEMENT")

    @JvmField
    val WHILE_STATEMENT: IElementType = factory.getElementType("WHILE_STATEMENT")

    @JvmField
    val DOWHILE_STATEMENT: IElementType = factory.getElementType("DOWHILE_STATEMENT")

    // Expression
    @JvmField
    val THIS_EXPRESSION: IElementType = factory.getElementType("THIS_EXPRESSION")

    @JvmField
    val REFERENCE_EXPRESSION: IElementType = factory.getElementType("REFERENCE_EXPRESSION")

    @JvmField
    val XML_LITERAL_EXPRESSION: IElementType = factory.getElementType("XML_LITERAL_EXPRESSION")

    @JvmField
    val JSX_XML_LITERAL_EXPRESSION: IElementType = factory.getElementType("JSX_XML_LITERAL_EXPRESSION")

    /**
     * Both members are declared just above, so the set is built from assigned values. EXPRESSIONS
     * later merges this set in as a whole.
     */
    @JvmField
    val XML_LITERALS: TokenSet = TokenSet.create(XML_LITERAL_EXPRESSION, JSX_XML_LITERAL_EXPRESSION)

    @JvmField
    val PARENTHESIZED_EXPRESSION: IElementType = factory.getElementType("PARENTHESIZED_EXPRESSION")

    /**
     * This field holds the stub holder's instance rather than a fresh type. That keeps checks
     * against either field equal and lets EXPRESSIONS include the same object.
     */
    @JvmField
    val ARRAY_LITERAL_EXPRESSION: IElementType = BasicJavaScriptStubElementTypes.ARRAY_LITERAL_EXPRESSION

    @JvmField
    val YIELD_EXPRESSION: IElementType = factory.getElementType("YIELD_EXPRESSION")

    @JvmField
    val CONDITIONAL_EXPRESSION: IElementType = factory.getElementType("CONDITIONAL_EXPRESSION")

    @JvmField
    val BINARY_EXPRESSION: IElementType = factory.getElementType("BINARY_EXPRESSION")

    @JvmField
    val PREFIX_EXPRESSION: IElementType = factory.getElementType("PREFIX_EXPRESSION")

    @JvmField
    val THROW_EXPRESSION: IElementType = factory.getElementType("THROW_EXPRESSION")

    @JvmField
    val POSTFIX_EXPRESSION: IElementType = factory.getElementType("POSTFIX_EXPRESSION")

    @JvmField
    val COMMA_EXPRESSION: IElementType = factory.getElementType("COMMA_EXPRESSION")

    /**
     * Groups the plain and TypeScript new expressions so EXPRESSIONS can take both in one step.
     */
    @JvmField
    val NEW_EXPRESSIONS: TokenSet = TokenSet.create(BasicJavaScriptStubElementTypes.NEW_EXPRESSION, BasicJavaScriptStubElementTypes.TYPESCRIPT_NEW_EXPRESSION)

    @JvmField
    val INDEXED_PROPERTY_ACCESS_EXPRESSION: IElementType = factory.getElementType("INDEXED_PROPERTY_ACCESS_EXPRESSION")

    @JvmField
    val TYPE_ASSERTION: IElementType = factory.getElementType("TYPE_ASSERTION")

    @JvmField
    val TYPE_SATISFIES_EXPRESSION: IElementType = factory.getElementType("TYPE_SATISFIES_EXPRESSION")

    @JvmField
    val PIPE_EXPRESSION: IElementType = factory.getElementType("PIPE_EXPRESSION")


    @JvmField
    val NOT_NULL_EXPRESSION: IElementType = factory.getElementType("NOT_NULL_EXPRESSION")

    @JvmField
    val OUTER_LANGUAGE_ELEMENT_EXPRESSION: IElementType = factory.getElementType("OUTER_LANGUAGE_ELEMENT_EXPRESSION")

    @JvmField
    val EXPRESSION_WITH_TYPE_ARGUMENTS: IElementType = factory.getElementType("EXPRESSION_WITH_TYPE_ARGUMENTS")

    @JvmField
    val META_PROPERTY: IElementType = factory.getElementType("META_PROPERTY")

    @JvmField
    val BIND_EXPRESSION: IElementType = factory.getElementType("BIND_EXPRESSION")

    @JvmField
    val DO_EXPRESSION: IElementType = factory.getElementType("DO_EXPRESSION")

    @JvmField
    val TAGGED_TEMPLATE_EXPRESSION: IElementType = factory.getElementType("TAGGED_TEMPLATE_EXPRESSION")

    @JvmField
    val WITH_CLAUSE: IElementType = factory.getElementType("WITH_CLAUSE")

    /**
     * Like XML_TEXT, this type bypasses the factory but gets the same class of object.
     */
    @JvmField
    val WITH_ENTRY: IElementType = JSElementType("WITH_ENTRY")

    @JvmField
    val DESTRUCTURING_CONTAINERS: TokenSet = TokenSet.create(BasicJavaScriptStubElementTypes.DESTRUCTURING_OBJECT, BasicJavaScriptStubElementTypes.DESTRUCTURING_ARRAY)

    /**
     * Holds ES6_CLASS_FIELDS' three types plus the plain and TypeScript variables. For example,
     * TYPESCRIPT_FIELD is in both sets, while VARIABLE is only here.
     */
    @JvmField
    val BODY_VARIABLES: TokenSet = TokenSet.create(BasicJavaScriptStubElementTypes.VARIABLE,
      BasicTypeScriptStubElementTypes.TYPESCRIPT_VARIABLE,
      BasicJavaScriptStubElementTypes.FIELD,
      BasicTypeScriptStubElementTypes.TYPESCRIPT_FIELD,
      BasicTypeScriptStubElementTypes.TYPESCRIPT_ENUM_FIELD)

    @JvmField
    val ES6_CLASS_FIELDS: TokenSet = TokenSet.create(BasicJavaScriptStubElementTypes.FIELD,
      BasicTypeScriptStubElementTypes.TYPESCRIPT_FIELD,
      BasicTypeScriptStubElementTypes.TYPESCRIPT_ENUM_FIELD)

    /**
     * Covers the class expression type of each dialect. EXPRESSIONS lists these same three types
     * one by one, so a dialect added here also has to be added there.
     */
    @JvmField
    val CLASS_EXPRESSIONS: TokenSet = TokenSet.create(BasicJavaScriptStubElementTypes.CLASS_EXPRESSION,
      BasicJavaScriptStubElementTypes.TYPESCRIPT_CLASS_EXPRESSION,
      BasicFlowJSStubElementTypes.FLOW_JS_CLASS_EXPRESSION)

    /**
     * Decorator declarations count as function declarations here, so they also end up in
     * FUNCTIONS.
     */
    @JvmField
    val FUNCTION_DECLARATIONS: TokenSet = TokenSet.create(BasicJavaScriptStubElementTypes.FUNCTION_DECLARATION,
      BasicJavaScriptStubElementTypes.TYPESCRIPT_FUNCTION,
      BasicFlowJSStubElementTypes.FLOW_JS_FUNCTION,
      BasicJavaScriptStubElementTypes.ES6_DECORATOR_DECLARATION)

    @JvmField
    val FUNCTION_EXPRESSIONS: TokenSet = TokenSet.create(BasicJavaScriptStubElementTypes.FUNCTION_EXPRESSION,
      BasicJavaScriptStubElementTypes.TYPESCRIPT_FUNCTION_EXPRESSION,
      BasicFlowJSStubElementTypes.FLOW_JS_FUNCTION_EXPRESSION)

    @JvmField
    val FUNCTION_PROPERTIES: TokenSet = TokenSet.create(BasicJavaScriptStubElementTypes.FUNCTION_PROPERTY,
      BasicJavaScriptStubElementTypes.TYPESCRIPT_FUNCTION_PROPERTY)

    /**
     * The union of declarations, expressions and properties. A FUNCTION_PROPERTY node matches
     * FUNCTIONS but not EXPRESSIONS, because EXPRESSIONS merges only FUNCTION_EXPRESSIONS.
     */
    @JvmField
    val FUNCTIONS: TokenSet = TokenSet.orSet(FUNCTION_DECLARATIONS, FUNCTION_EXPRESSIONS, FUNCTION_PROPERTIES)

    /**
     * Built from one explicit list plus three sets merged whole, so a type counts as an expression
     * if it appears in any of the four. The list mixes types from this object with types from the
     * stub holders. Every field of this object it names is declared above it, which keeps them
     * from being read before they are assigned.
     */
    @JvmField
    val EXPRESSIONS: TokenSet = TokenSet.orSet(TokenSet.create(THIS_EXPRESSION,
      REFERENCE_EXPRESSION,
      BasicJavaScriptStubElementTypes.LITERAL_EXPRESSION,
      PARENTHESIZED_EXPRESSION,
      ARRAY_LITERAL_EXPRESSION,
      BasicJavaScriptStubElementTypes.OBJECT_LITERAL_EXPRESSION,
      BasicJavaScriptStubElementTypes.ASSIGNMENT_EXPRESSION,
      CONDITIONAL_EXPRESSION,
      BINARY_EXPRESSION,
      PREFIX_EXPRESSION,
      THROW_EXPRESSION,
      POSTFIX_EXPRESSION,
      COMMA_EXPRESSION,
      INDEXED_PROPERTY_ACCESS_EXPRESSION,
      PIPE_EXPRESSION,
      BasicJavaScriptStubElementTypes.CALL_EXPRESSION,
      BasicJavaScriptStubElementTypes.DEFINITION_EXPRESSION,
      SUPER_EXPRESSION,
      BasicJavaScriptStubElementTypes.STRING_TEMPLATE_EXPRESSION,
      TYPE_ASSERTION,
      YIELD_EXPRESSION,
      BasicJavaScriptStubElementTypes.CLASS_EXPRESSION,
      META_PROPERTY,
      DO_EXPRESSION,
      BasicJavaScriptStubElementTypes.TYPE_AS_EXPRESSION,
      TYPE_SATISFIES_EXPRESSION,
      NOT_NULL_EXPRESSION,
      BasicJavaScriptStubElementTypes.TYPESCRIPT_CLASS_EXPRESSION,
      BasicFlowJSStubElementTypes.TYPE_CAST,
      BasicFlowJSStubElementTypes.FLOW_JS_CLASS_EXPRESSION,
      BIND_EXPRESSION,
      BasicJavaScriptStubElementTypes.SPREAD_EXPRESSION,
      BasicJavaScriptStubElementTypes.IMPORT_CALL,
      TAGGED_TEMPLATE_EXPRESSION,
      BasicJavaScriptStubElementTypes.EMPTY_EXPRESSION,
      OUTER_LANGUAGE_ELEMENT_EXPRESSION,
      EXPRESSION_WITH_TYPE_ARGUMENTS), FUNCTION_EXPRESSIONS, NEW_EXPRESSIONS, XML_LITERALS)

    @JvmField
    val PARAMETER_LISTS: TokenSet = TokenSet.create(BasicJavaScriptStubElementTypes.PARAMETER_LIST, BasicTypeScriptStubElementTypes.TYPESCRIPT_PARAMETER_LIST)

    @JvmField
    val EXTENDS_LISTS: TokenSet = TokenSet.create(BasicJavaScriptStubElementTypes.EXTENDS_LIST, BasicJavaScriptStubElementTypes.ES6_EXTENDS_LIST)

    /**
     * Holds the two types of EXTENDS_LISTS plus IMPLEMENTS_LIST, so a check against this set also
     * accepts implements clauses.
     */
    @JvmField
    val EXTENDS_IMPLEMENTS_LISTS: TokenSet = TokenSet.create(BasicJavaScriptStubElementTypes.EXTENDS_LIST, BasicJavaScriptStubElementTypes.ES6_EXTENDS_LIST, BasicJavaScriptStubElementTypes.IMPLEMENTS_LIST)

    /**
     * Covers variable, field and enum field statements as one group, matching the declarations
     * that BODY_VARIABLES lists one level down.
     */
    @JvmField
    val VAR_STATEMENTS: TokenSet = TokenSet.create(BasicJavaScriptStubElementTypes.VAR_STATEMENT,
      BasicJavaScriptStubElementTypes.FIELD_STATEMENT,
      BasicTypeScriptStubElementTypes.ENUM_FIELD_STATEMENT)

    /**
     * Tokens that may join a qualifier to the name after it, with the plain dot and the elvis form
     * treated alike.
     */
    @JvmField
    val REFERENCE_QUALIFIER_DELIMITERS: TokenSet = TokenSet.create(JSTokenTypes.DOT, JSTokenTypes.ELVIS)

    @JvmField
    val EXPORT_ASSIGNMENTS: TokenSet = TokenSet.create(BasicJavaScriptStubElementTypes.EXPORT_DEFAULT_ASSIGNMENT,
      BasicTypeScriptStubElementTypes.EXPORT_ASSIGNMENT,
      BasicFlowJSStubElementTypes.DECLARE_EXPORT_DECLARATION)

    /**
     * Membership comes from a type check on each element type rather than a fixed list. A type
     * belongs here only if its object is a JSBlockStatementElementType, whatever its name says.
     */
    @JvmField
    val BLOCK_STATEMENTS: TokenSet = TokenSet.forAllMatching { it is JSBlockStatementElementType }

    @JvmField
    val EQUAL_SIGNS: TokenSet = TokenSet.forAllMatching { it is JSEqualElementType }

    /**
     * Joins the compound assignment tokens from JSTokenTypes with every JSEqualElementType
     * selected by EQUAL_SIGNS, so a single check covers both plain and compound assignment.
     */
    @JvmField
    val ASSIGNMENT_OPERATIONS: TokenSet = TokenSet.orSet(JSTokenTypes.ASSIGNMENT_OPERATIONS, EQUAL_SIGNS)

    /**
     * Unions three sources: the parser's whitespace tokens, the whitespace tokens found inside XML
     * tags and XML text, and any token whose type is JSWhiteSpaceTokenType.
     */
    @JvmField
    val WHITE_SPACES: TokenSet = TokenSet.orSet(JSTokenTypes.PARSER_WHITE_SPACE_TOKENS, TokenSet.create(JSTokenTypes.XML_TAG_WHITE_SPACE, XmlTokenType.XML_REAL_WHITE_SPACE),
      TokenSet.forAllMatching { it is JSWhiteSpaceTokenType })

    /**
     * Accepts both plain and function property types by class, so each property type needs one of
     * these two classes to match.
     */
    @JvmField
    val PROPERTIES: TokenSet = TokenSet.forAllMatching { it is JSPropertyElementType || it is JSFunctionPropertyElementType }
}
