package fleet.com.intellij.lang.javascript.parsing

import fleet.com.intellij.lang.PsiBuilder
import fleet.com.intellij.lang.WhitespacesBinders
import fleet.com.intellij.lang.javascript.BasicJavaScriptStubElementTypes
import fleet.com.intellij.lang.javascript.DialectOptionHolder
import fleet.com.intellij.lang.javascript.JSElementTypes
import fleet.com.intellij.lang.javascript.JSKeywordSets
import fleet.com.intellij.lang.javascript.JSTokenTypes
import fleet.com.intellij.lang.javascript.JavaScriptParserBundle
import fleet.com.intellij.lang.javascript.dialects.JSLanguageFeature
import fleet.com.intellij.lang.javascript.parsing.modifiers.JSModifiersStructure
import fleet.com.intellij.lang.javascript.parsing.modifiers.JSModifiersStructureLeaf
import fleet.com.intellij.lang.javascript.parsing.modifiers.JSOneOfModifiersStructure
import fleet.com.intellij.lang.javascript.parsing.modifiers.JSOrderedModifiersStructure
import fleet.com.intellij.openapi.diagnostic.Logger
import fleet.com.intellij.openapi.util.Key
import fleet.com.intellij.openapi.util.Ref
import fleet.com.intellij.openapi.util.text.StringUtil
import fleet.com.intellij.psi.tree.IElementType
import fleet.com.intellij.util.containers.Stack
import java.util.ArrayDeque
import java.util.Deque
import java.util.EnumSet
import kotlin.jvm.JvmField
import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic

@Suppress("UNCHECKED_CAST")
open class ExpressionParser<T : JavaScriptParser>(parser: T) : JavaScriptParserBase<T>(parser) {
  companion object {
    @JvmField
    protected val LOG: Logger = fleet.com.intellij.openapi.diagnostic.Logger.getInstance(ExpressionParser::class.java)
    @JvmField
    val DESTRUCTURING_VAR_TYPE: Key<IElementType?> = Key.create("within.destructuring.expression")
    @JvmField
    protected val ALLOW_PIPE_TOPICS: Key<Boolean?> = Key.create("allow.pipe.topics")
    @JvmField
    protected val HAS_PIPE_TOPICS: Key<Boolean?> = Key.create("has.pipe.topics")
    /**
     * Disables remapping of keyword property names to identifiers.
     */
    @JvmField
    val PROHIBIT_TOKEN_REMAPPING: Key<Boolean?> = Key.create("no.token.remapping")

    private val FUNCTION_PROPERTY_MODIFIERS: JSModifiersStructure =
      JSOrderedModifiersStructure(*arrayOf<JSModifiersStructure>(JSModifiersStructureLeaf(JSTokenTypes.ASYNC_KEYWORD), JSOneOfModifiersStructure(JSTokenTypes.GET_KEYWORD, JSTokenTypes.SET_KEYWORD), JSModifiersStructureLeaf(JSTokenTypes.MULT)))

    @JvmStatic
    fun validateLiteralText(text: CharSequence): String? {
      // A lone quote character, such as the one-character text ", counts as unclosed even though
      // it both starts and ends with the quote.
      return if (lastSymbolEscaped(text) ||
        text.startsWith("\"") && (!text.endsWith("\"") || text.length == 1) ||
        text.startsWith("'") && (!text.endsWith("'") || text.length == 1))
        JavaScriptParserBundle.message("javascript.parser.message.unclosed.string.literal")
      else null
    }

    /**
     * Returns true when the text is empty or ends in an unpaired backslash. For example, "a\"
     * gives true, while "a\\" gives false because that final backslash is escaped.
     */
    private fun lastSymbolEscaped(text: CharSequence): Boolean {
      var escapes = false
      var escaped = true
      for (i in 0 until text.length) {
        val c = text[i]
        if (escapes) {
          escapes = false
          escaped = true
        }
        else {
          if (c == '\\') escapes = true
          escaped = false
        }
      }
      return escapes || escaped
    }

    /**
     * After 'yield', these tokens can only start an operand, so the text is parsed as a yield
     * expression even outside a generator context.
     */
    private fun isDefinitelyYieldExpression(tokenType: IElementType?): Boolean {
      return JSKeywordSets.IDENTIFIER_NAMES.contains(tokenType)
             || JSTokenTypes.LITERALS.contains(tokenType)
             || tokenType == JSTokenTypes.LBRACE
             || tokenType == JSTokenTypes.LBRACKET
    }
  }

  private var nestedObjectLiterals = 0
  private var safeAccessOperator: IElementType? = null

  enum class ParseLeftHandSideExpressionOptions {
    ONLY_MEMBER_EXPRESSION,
    DISALLOW_INDEXER,
    IS_IN_EXTENDS_OR_IMPLEMENTS_LIST
  }

  open fun parsePrimaryExpression(): Boolean {
    var result = false
    val firstToken = builder.getTokenType()
    if (firstToken === JSTokenTypes.THIS_KEYWORD) {
      parser.buildTokenElement(JSElementTypes.THIS_EXPRESSION)
      result = true
    }
    else if (firstToken === JSTokenTypes.SUPER_KEYWORD) {
      parser.buildTokenElement(JSElementTypes.SUPER_EXPRESSION)
      result = true
    }
    else if (builder.getTokenType() === JSTokenTypes.CLASS_KEYWORD && isJSorTS) {
      val classMarker = builder.mark()

      val modifierList = builder.mark()
      modifierList.done(parser.functionParser.attributeListElementType)

      parser.statementParser.parseClassNoMarker(classMarker, true, true)

      result = true
    }
    else if (isIdentifierToken(firstToken) ||
             firstToken === JSTokenTypes.ANY_IDENTIFIER
    ) {
      val start = builder.mark()
      // This identifier text marks an element from an outer language embedded in the file, rather
      // than a plain reference.
      var elementType: IElementType = if (StringUtil.equalsIgnoreCase("jbIdentifier6b52cc4b",
                                                                      tokenCharSequence))
        JSElementTypes.OUTER_LANGUAGE_ELEMENT_EXPRESSION
      else getNameReferenceElementType()
      parser.buildTokenElement(elementType)
      // In E4X dialects "ns::name" gets an extra reference node wrapping the namespace reference.
      if (proceedWithNamespaceReference(start, true)) {
        start.precede().done(getNameReferenceElementType())
      }
      result = true
    }
    else if ((firstToken === JSTokenTypes.NUMERIC_LITERAL) ||
             firstToken === JSTokenTypes.STRING_LITERAL ||
             firstToken === JSTokenTypes.REGEXP_LITERAL ||
             firstToken === JSTokenTypes.NULL_KEYWORD ||
             firstToken === JSTokenTypes.UNDEFINED_KEYWORD ||
             firstToken === JSTokenTypes.FALSE_KEYWORD ||
             firstToken === JSTokenTypes.TRUE_KEYWORD
    ) {
      val errorMessage = validateLiteral()
      parser.buildTokenElement(BasicJavaScriptStubElementTypes.LITERAL_EXPRESSION)
      if (errorMessage != null) builder.error(errorMessage)
      result = true
    }
    else if (firstToken === JSTokenTypes.LPAR) {
      parseParenthesizedExpression()
      result = true
    }
    else if (firstToken === JSTokenTypes.LBRACKET) {
      parseArrayLiteralExpression(true, false)
      result = true
    }
    else if (firstToken === JSTokenTypes.LBRACE) {
      parseObjectLiteralExpression(false)
      result = true
    }
    else if (firstToken === JSTokenTypes.FUNCTION_KEYWORD) {
      parser.functionParser.parseFunctionExpression()
      result = true
    }
    else if (JSTokenTypes.ACCESS_MODIFIERS.contains(firstToken)) {
      // An access modifier is a primary expression only when '::' follows it, as in "public::x".
      // Otherwise the marker is dropped and false is returned, with nothing consumed except the
      // modifier token, which stays consumed.
      val marker = builder.mark()
      builder.advanceLexer()
      if ((JSTokenTypes.COLON_COLON == builder.getTokenType())) {
        builder.advanceLexer()
        if ((isIdentifierToken(builder.getTokenType()))) {
          builder.advanceLexer()
        }
        marker.done(getNameReferenceElementType())
        result = true
      }
      else {
        marker.drop()
      }
    }
    else if (parser.xmlParser.isXmlTagStart(firstToken)) {
      parser.xmlParser.parseTag(Stack())
      result = true
    }
    else if (firstToken === JSTokenTypes.AT) {
      val attrReferenceStartMarker = builder.mark()

      val modifierList = builder.mark()
      parser.functionParser.parseES7Decorators()
      modifierList.done(parser.functionParser.attributeListElementType)

      if (builder.getTokenType() === JSTokenTypes.CLASS_KEYWORD) {
        parser.statementParser.parseClassNoMarker(attrReferenceStartMarker, true, true)
      }
      else {
        attrReferenceStartMarker.drop()
        builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.class"))
      }
      result = true
    }

    // "int" and "uint" are parsed as name references
    else if (firstToken === JSTokenTypes.INT_KEYWORD || firstToken === JSTokenTypes.UINT_KEYWORD) {
      val marker = builder.mark()
      builder.advanceLexer()
      marker.done(getNameReferenceElementType())
      result = true
    }
    else if (firstToken === JSTokenTypes.BACKQUOTE) {
      result = parseStringTemplate()
    }
    return result
  }

  private fun parseYieldExpression() {
    LOG.assertTrue(builder.getTokenType() === JSTokenTypes.YIELD_KEYWORD)
    val expression = builder.mark()
    builder.advanceLexer()
    // the operand is parsed only when it starts on the same line as yield
    if (!hasLineTerminatorBefore(builder)) {
      if (builder.getTokenType() === JSTokenTypes.MULT) builder.advanceLexer()
      parseAssignmentExpression(true)
    }
    expression.done(JSElementTypes.YIELD_EXPRESSION)
  }

  protected open fun parseStringTemplate(): Boolean {
    LOG.assertTrue(this.builder.getTokenType() === JSTokenTypes.BACKQUOTE)
    var parsedSomething = false
    val stringTemplate = this.builder.mark()
    this.builder.advanceLexer()
    // Each pass consumes at least one token; an unexpected token is reported and skipped, so the
    // loop always makes progress until '`' or end of input.
    while (this.builder.getTokenType() !== JSTokenTypes.BACKQUOTE) {
      if (this.builder.eof()) {
        this.builder.error(JavaScriptParserBundle.message("javascript.parser.message.missing.back.quote"))
        stringTemplate.done(BasicJavaScriptStubElementTypes.STRING_TEMPLATE_EXPRESSION)
        // At end of input the result reports whether any part was seen, but a complete template
        // always returns true, even when it is empty.
        return parsedSomething
      }
      if (this.builder.getTokenType() === JSTokenTypes.STRING_TEMPLATE_PART) {
        this.builder.advanceLexer()
      }
      else if (this.builder.getTokenType() === JSTokenTypes.DOLLAR) {
        this.builder.advanceLexer()
        if (this.builder.getTokenType() === JSTokenTypes.LBRACE) {
          this.builder.advanceLexer()
          parseExpression()
          checkMatches(this.builder, JSTokenTypes.RBRACE, "javascript.parser.message.expected.rbrace")
        }
      }
      else {
        this.builder.error(JavaScriptParserBundle.message("javascript.parser.message.missing.back.quote"))
        this.builder.advanceLexer()
      }
      parsedSomething = true
    }
    checkMatches(this.builder, JSTokenTypes.BACKQUOTE, "javascript.parser.message.missing.back.quote")
    stringTemplate.done(BasicJavaScriptStubElementTypes.STRING_TEMPLATE_EXPRESSION)
    return true
  }

  fun validateLiteral(): String? {
    val ttype = builder.getTokenType()
    if (ttype === JSTokenTypes.STRING_LITERAL) {
      val ttext = checkNotNull(tokenCharSequence)
      val errorMessage: String? = validateLiteralText(ttext)
      if (errorMessage != null) {
        return errorMessage
      }
    }
    return null
  }

  protected open fun parseDestructuringProperty() {
    val nameToken = this.builder.getTokenType()
    val property = this.builder.mark()
    // "{a}" and "{a = 1}" are shorthand properties; when a ':' follows the name it is a renamed
    // binding such as "{a: b}".
    if (isIdentifierToken(nameToken) && this.builder.lookAhead(1) !== JSTokenTypes.COLON) {
      parseDestructuringElement()
      property.done(BasicJavaScriptStubElementTypes.DESTRUCTURING_SHORTHANDED_PROPERTY)
      return
    }
    // On a bad name, one token is skipped so the caller's loop still advances.
    if (!parsePropertyName()) {
      this.builder.advanceLexer()
      property.done(BasicJavaScriptStubElementTypes.DESTRUCTURING_PROPERTY)
      return
    }
    JavaScriptParserBase.Companion.checkMatches(
      this.builder,
      JSTokenTypes.COLON,
      "javascript.parser.message.expected.colon"
    )

    val valueFirstToken = this.builder.getTokenType()
    if (valueFirstToken !== JSTokenTypes.LBRACE && valueFirstToken !== JSTokenTypes.LBRACKET && !isIdentifierToken(
        valueFirstToken
      )
    ) {
      this.builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.identifier.lbrace.or.lbracket"))
    }
    else {
      parseDestructuringElement()
    }

    property.done(BasicJavaScriptStubElementTypes.DESTRUCTURING_PROPERTY)
  }

  fun parseDestructuringElement(varType: IElementType, parseType: Boolean, isOuterParameterElement: Boolean) {
    val marker = builder.mark()
    val elementType = parseDestructuringElementNoMarker(varType, parseType, isOuterParameterElement)
    marker.done(elementType)
  }

  fun parseDestructuringElementNoMarker(
    varType: IElementType,
    parseType: Boolean,
    isOuterParameterElement: Boolean,
  ): IElementType {
    // The previous value is restored in finally so nested destructuring with another variable
    // type, or an exception, does not leak the type into the enclosing pattern.
    val savedDestructuringVarType = builder.getUserData(DESTRUCTURING_VAR_TYPE)
    return try {
      builder.putUserData(DESTRUCTURING_VAR_TYPE, varType)
      parseDestructuringElementNoMarker(parseType, isOuterParameterElement)
    }
    finally {
      builder.putUserData(DESTRUCTURING_VAR_TYPE, savedDestructuringVarType)
    }
  }

  protected open fun parseDestructuringArrayElement() {
    parseDestructuringElement()
  }

  private fun parseDestructuringElement() {
    val marker = builder.mark()
    marker.done(parseDestructuringElementNoMarker(false, false))
  }

  protected fun parseDestructuringElementNoMarker(parseType: Boolean, isOuterParameterElement: Boolean): IElementType {
    val firstToken = builder.getTokenType()
    var isSingleNameBinding = false
    if (isIdentifierToken(firstToken)) {
      isSingleNameBinding = true
      builder.advanceLexer()
    }
    else if (JSTokenTypes.LBRACE == firstToken) {
      parseObjectLiteralExpression(true)
    }
    else if (JSTokenTypes.LBRACKET == firstToken) {
      parseArrayLiteralExpression(true, true)
    }
    else {
      builder.advanceLexer()
      builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.identifier"))
    }

    if (isOuterParameterElement) {
      parser.functionParser.parseParameterOptionalMark()
    }
    if (parseType) {
      parser.typeParser.tryParseType()
    }
    if (builder.getTokenType() === JSTokenTypes.EQ) {
      builder.advanceLexer()
      parseAssignmentExpression(true)
    }

    // A single-name binding takes its element type from DESTRUCTURING_VAR_TYPE, so it must only be
    // parsed under parseDestructuringElementNoMarker(varType, ...). checkNotNull fails otherwise.
    return if (isSingleNameBinding) checkNotNull(builder.getUserData(DESTRUCTURING_VAR_TYPE))
    else if (isOuterParameterElement) BasicJavaScriptStubElementTypes.DESTRUCTURING_PARAMETER
    else BasicJavaScriptStubElementTypes.DESTRUCTURING_ELEMENT
  }

  protected fun parseObjectLiteralExpression(isDestructuring: Boolean) {
    LOG.assertTrue(this.builder.getTokenType() === JSTokenTypes.LBRACE)
    // Each call increments the counter, and the early return below skips the matching decrement.
    // The surplus is paid back when the enclosing literal consumes the skipped closing braces in
    // its loop.
    nestedObjectLiterals++
    if (nestedObjectLiterals > JavaScriptParserBase.MAX_TREE_DEPTH) {
      this.builder.advanceLexer()
      return
    }
    val expr = this.builder.mark()
    this.builder.advanceLexer()
    var elementType: IElementType? = this.builder.getTokenType()
    while (elementType !== JSTokenTypes.RBRACE && elementType != null) {
      if (elementType === JSTokenTypes.LPAR && isECMAL4()) {
        parseProperty()
      }
      else if (isPropertyStart(elementType)) {
        if (isDestructuring) parseDestructuringProperty()
        else parseProperty()
      }
      else {
        this.builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.identifier.string.literal.or.numeric.literal"))
        break
      }

      // consume closing braces of literals skipped because of the depth limit
      while (nestedObjectLiterals > JavaScriptParserBase.MAX_TREE_DEPTH &&
             this.builder.getTokenType() === JSTokenTypes.RBRACE
      ) {
        nestedObjectLiterals--
        this.builder.advanceLexer()
      }

      // A missing comma is reported, but a ';' is treated as one so the property list can
      // continue.
      var wasCommaBefore = false
      elementType = this.builder.getTokenType()
      if (elementType === JSTokenTypes.RBRACE) break
      if (elementType === JSTokenTypes.COMMA) {
        this.builder.advanceLexer()
        wasCommaBefore = true
      }
      else {
        this.builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.comma"))
        if (elementType === JSTokenTypes.SEMICOLON) {
          this.builder.advanceLexer()
          wasCommaBefore = true
        }
      }

      elementType = this.builder.getTokenType()
      // With "{a b}" the error is reported, and the next pass of the loop stops at '}'.
      if (elementType === JSTokenTypes.RBRACE) {
        if (!wasCommaBefore) {
          this.builder.error(JavaScriptParserBundle.message("javascript.parser.property.expected"))
          continue
        }
      }
      else if (isPropertyStart(elementType)) continue

      break
    }

    checkMatches(this.builder, JSTokenTypes.RBRACE, "javascript.parser.message.expected.rbrace")
    expr.done(
      if (isDestructuring) BasicJavaScriptStubElementTypes.DESTRUCTURING_OBJECT
      else BasicJavaScriptStubElementTypes.OBJECT_LITERAL_EXPRESSION
    )
    nestedObjectLiterals--
  }

  protected open fun isPropertyStart(elementType: IElementType?): Boolean {
    return isPropertyNameStart(elementType) ||
           elementType === JSTokenTypes.DOT || elementType === JSTokenTypes.DOT_DOT || elementType === JSTokenTypes.DOT_DOT_DOT
  }

  open fun isPropertyNameStart(elementType: IElementType?): Boolean {
    return JSKeywordSets.PROPERTY_NAMES.contains(elementType) ||
           elementType === JSTokenTypes.LBRACKET
  }

  fun parsePropertyName(): Boolean {
    val tokenType = this.builder.getTokenType()

    if (tokenType === JSTokenTypes.LBRACKET) {
      val computedPropertyMarker = this.builder.mark()
      this.builder.advanceLexer()
      parseAssignmentExpression(true)
      checkMatches(this.builder, JSTokenTypes.RBRACKET, "javascript.parser.message.expected.rbracket")
      computedPropertyMarker.done(BasicJavaScriptStubElementTypes.COMPUTED_NAME)
      return true
    }
    else if (JSKeywordSets.PROPERTY_NAMES.contains(tokenType)) {
      advancePropertyName(tokenType)
      return true
    }
    else {
      this.builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.property.name"))
      return false
    }
  }

  /**
   * Keyword property names such as "{if: 1}" are remapped to IDENTIFIER unless
   * PROHIBIT_TOKEN_REMAPPING is set. Names in NON_IDENTIFIER_PROPERTY_NAMES keep their token type.
   */
  open fun advancePropertyName(tokenType: IElementType?) {
    if (!JSKeywordSets.NON_IDENTIFIER_PROPERTY_NAMES.contains(tokenType)) {
      // remap as identifier
      advanceIdentifier(tokenType)
    }
    else {
      this.builder.advanceLexer()
    }
  }

  private fun advanceIdentifier(currentTokenType: IElementType?) {
    if (this.builder.getUserData(PROHIBIT_TOKEN_REMAPPING) != true &&
        currentTokenType !== JSTokenTypes.IDENTIFIER && currentTokenType !== JSTokenTypes.PRIVATE_IDENTIFIER) {
      builder.remapCurrentToken(JSTokenTypes.IDENTIFIER)
    }
    builder.advanceLexer()
  }

  protected fun parseProperty() {
    val property = builder.mark()
    if (!parsePropertyNoMarker(property)) {
      property.drop()
    }
  }

  protected open fun parsePropertyNoMarker(property: PsiBuilder.Marker): Boolean {
    val firstToken = builder.getTokenType()
    val secondToken = builder.lookAhead(1)

    if (firstToken === JSTokenTypes.LBRACKET) {
      val lexerAdvanced = parsePropertyName()
      assert(lexerAdvanced) { "must be advanced after LBRACKET" }
      if (builder.getTokenType() === JSTokenTypes.LPAR || builder.getTokenType() === JSTokenTypes.LT) {
        parseFunctionPropertyNoMarker(property, true)
      }
      else {
        parsePropertyInitializer(false)
        property.done(BasicJavaScriptStubElementTypes.PROPERTY)
      }
      return true
    }

    // Method-style properties such as "async *m() {}" or "get x() {}" are tried before the plain
    // forms. When this returns false no token has been consumed.
    if (parseFunctionPropertyNoMarker(property, false)) return true

    // A name followed by ',' or '}' is a shorthand property. After a line break,
    // canBeIncompleteProperty also accepts a name still being typed.
    if (parser.isIdentifierName(firstToken) &&
        (secondToken === JSTokenTypes.COMMA || secondToken === JSTokenTypes.RBRACE ||
         this.canBeIncompleteProperty(firstToken, secondToken))) {
      val ref = builder.mark()
      builder.advanceLexer()
      ref.done(getNameReferenceElementType())
      property.done(BasicJavaScriptStubElementTypes.PROPERTY)
      // shorthanded property
      return true
    }

    // "{a = 1}" is only valid as a destructuring target, but it is built here as an
    // ASSIGNMENT_PROPERTY so it can later be reinterpreted.
    if (parser.isIdentifierName(firstToken) &&
        secondToken === JSTokenTypes.EQ) {
      val ref = builder.mark()
      builder.advanceLexer()
      ref.done(getNameReferenceElementType())
      builder.advanceLexer()

      parseAssignmentExpression(true)
      property.done(BasicJavaScriptStubElementTypes.ASSIGNMENT_PROPERTY)
      return true
    }

    if (firstToken === JSTokenTypes.DOT_DOT_DOT) {
      builder.advanceLexer()
      parseAssignmentExpression(true)
      property.done(BasicJavaScriptStubElementTypes.SPREAD_EXPRESSION)
      return true
    }

    if (JSKeywordSets.PROPERTY_NAMES.contains(firstToken)) {
      val errorMessage = validateLiteral()
      advancePropertyName(firstToken)
      if (errorMessage != null) {
        builder.error(errorMessage)
      }
    }
    else {
      builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.property.name"))
      builder.advanceLexer()
    }

    parsePropertyInitializer(JSKeywordSets.IDENTIFIER_NAMES.contains(firstToken))
    property.done(BasicJavaScriptStubElementTypes.PROPERTY)
    // A doc comment placed before the property is attached to it.
    property.setCustomEdgeTokenBinders(JavaScriptParserBase.INCLUDE_DOC_COMMENT_AT_LEFT, WhitespacesBinders.DEFAULT_RIGHT_BINDER)

    return true
  }

  protected open fun canBeIncompleteProperty(firstToken: IElementType?, secondToken: IElementType?): Boolean {
    if (!hasLineTerminatorAfter(builder)) return false

    return isPropertyNameStart(firstToken) &&
           secondToken !== JSTokenTypes.COLON &&
           secondToken !== JSTokenTypes.EQ
  }

  protected fun parsePropertyInitializer(couldHaveComma: Boolean) {
    if (!checkMatches(
        this.builder,
        JSTokenTypes.COLON,
        if (couldHaveComma) "javascript.parser.message.expected.colon.or.comma" else "javascript.parser.message.expected.colon"
      )
    ) {
      // if there is no ':' on the same line then the property may be wrong
      if (hasLineTerminatorBefore(this.builder)) {
        return
      }
    }
    val result = parseAssignmentExpression(true)
    if (!result) {
      this.builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.expression"))
    }
  }

  protected open fun isFunctionPropertyStart(builder: PsiBuilder): Boolean {
    val firstToken = builder.getTokenType()
    return (JSKeywordSets.PROPERTY_NAMES.contains(firstToken) &&
            builder.lookAhead(1) === JSTokenTypes.LPAR) ||
           firstToken === JSTokenTypes.LBRACKET
  }

  protected open fun getFunctionPropertyElementType(): IElementType {
    return BasicJavaScriptStubElementTypes.FUNCTION_PROPERTY
  }

  protected fun parseFunctionPropertyNoMarker(property: PsiBuilder.Marker, skipName: Boolean): Boolean {
    var lexerAdvanced = false

    var modifiers: EnumSet<JSModifiersStructure.JSModifiersParseResult> =
      EnumSet.noneOf(JSModifiersStructure.JSModifiersParseResult::class.java)
    if (!skipName) {
      val function = ExpressionParserParseFunctionPropertyNoMarkerClosure(this)
      modifiers = parser.parseModifiers(
        FUNCTION_PROPERTY_MODIFIERS,
        true,
        { p0 -> function.invoke(p0) }
      )

      lexerAdvanced = modifiers.contains(JSModifiersStructure.JSModifiersParseResult.LEXER_ADVANCED)

      // When no modifier was consumed and no '(' follows the name, a modifier keyword followed by
      // a property name is still parsed as an attribute list. Any other token means this is not a
      // method.
      if (!lexerAdvanced && !isFunctionPropertyStart(builder)) {
        val tokenType = builder.getTokenType()
        if ((tokenType === JSTokenTypes.ASYNC_KEYWORD ||
             tokenType === JSTokenTypes.GET_KEYWORD ||
             tokenType === JSTokenTypes.SET_KEYWORD ||
             tokenType === JSTokenTypes.MULT) &&
            JSKeywordSets.PROPERTY_NAMES.contains(builder.lookAhead(1))
        ) {
          parser.functionParser.parseFunctionExpressionAttributeList()
        }
        else {
          return false
        }
      }
      lexerAdvanced = lexerAdvanced or parsePropertyName()
    }
    // The async and generator modifiers change the context for the body, such as whether 'yield'
    // counts as an operator. The context is restored right after the body.
    val savedContext = JSParsingContextUtil.saveAndUpdateParsingContext(modifiers, builder)
    lexerAdvanced = lexerAdvanced or parser.functionParser.parseParameterListAndBody(property, getFunctionPropertyElementType())
    JSParsingContextUtil.restoreParsingContext(savedContext, builder)
    // Guarantees progress: if nothing was consumed, one token is skipped.
    if (!lexerAdvanced) builder.advanceLexer()

    return true
  }

  private fun parseArrayLiteralExpression(allowSkippingLeadingElements: Boolean, isDestructuring: Boolean) {
    LOG.assertTrue(this.builder.getTokenType() === JSTokenTypes.LBRACKET)
    val expr = this.builder.mark()
    this.builder.advanceLexer()

    var commaExpected = false
    while (this.builder.getTokenType() !== JSTokenTypes.RBRACKET) {
      if (this.builder.eof()) {
        break
      }
      if (commaExpected) {
        checkMatches(this.builder, JSTokenTypes.COMMA, "javascript.parser.message.expected.comma")
      }
      // Holes such as "[, , a]" become EMPTY_EXPRESSION nodes, one per comma. They are an error
      // only when leading elements may not be skipped.
      if (this.builder.getTokenType() === JSTokenTypes.COMMA) {
        if (!allowSkippingLeadingElements) {
          this.builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.expression"))
        }
        while (this.builder.getTokenType() === JSTokenTypes.COMMA) {
          val emptyMark = this.builder.mark()
          emptyMark.done(BasicJavaScriptStubElementTypes.EMPTY_EXPRESSION)
          this.builder.advanceLexer()
        }
      }
      commaExpected = false
      if (this.builder.getTokenType() !== JSTokenTypes.RBRACKET) {
        if (isDestructuring) parseDestructuringArrayElement()
        else if (!parseArrayElement()) break
        commaExpected = true
      }
    }

    checkMatches(this.builder, JSTokenTypes.RBRACKET, "javascript.parser.message.expected.rbracket")
    expr.done(if (isDestructuring) BasicJavaScriptStubElementTypes.DESTRUCTURING_ARRAY else JSElementTypes.ARRAY_LITERAL_EXPRESSION)
  }

  protected open fun parseArrayElement(): Boolean {
    if (!parseAssignmentExpression(true)) {
      builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.expression"))
      return false
    }
    return true
  }

  open fun parseParenthesizedExpression() {
    LOG.assertTrue(this.builder.getTokenType() === JSTokenTypes.LPAR)
    val expr = this.builder.mark()
    this.builder.advanceLexer()

    if (!parseExpressionOptional(true)) {
      this.builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.expression"))
    }
    checkMatches(this.builder, JSTokenTypes.RPAR, "javascript.parser.message.expected.rparen")
    expr.done(JSElementTypes.PARENTHESIZED_EXPRESSION)
  }

  fun parseLeftHandSideExpression(options: Set<ParseLeftHandSideExpressionOptions>): Boolean {
    var expr = this.builder.mark()
    var isNew = false
    val type: IElementType? = this.builder.getTokenType()
    // '#' is a pipe topic reference only while parsing the right side of '|>'. Seeing one records
    // that the pipe body used its topic.
    if (type === JSTokenTypes.SHARP &&
        this.builder.getUserData(ALLOW_PIPE_TOPICS) == true) {
      this.builder.advanceLexer()
      expr.done(BasicJavaScriptStubElementTypes.EMPTY_EXPRESSION)
      // After each finished node, precede() opens the marker for the next member access that wraps
      // it, so "a.b.c" nests left to right.
      expr = expr.precede()

      isNew = false

      this.builder.putUserData(HAS_PIPE_TOPICS, true)
    }
    else if (type === JSTokenTypes.NEW_KEYWORD) {
      isNew = parseNewExpression()
    }
    else if (type === JSTokenTypes.COLON_COLON && this.shouldParseBindExpressions()) {
      this.builder.advanceLexer()

      val set: EnumSet<ParseLeftHandSideExpressionOptions> =
        EnumSet.of(ParseLeftHandSideExpressionOptions.ONLY_MEMBER_EXPRESSION)
      this.parseLeftHandSideExpression(set)
      expr.done(JSElementTypes.BIND_EXPRESSION)
      expr = expr.precede()

      isNew = false
    }
    else if (type === JSTokenTypes.IMPORT_KEYWORD && this.builder.lookAhead(1) === JSTokenTypes.LPAR) {
      this.parseImportCall(expr)
      expr = expr.precede()

      isNew = false
    }
    else if (type === JSTokenTypes.IMPORT_KEYWORD && this.builder.lookAhead(1) === JSTokenTypes.DOT && this.builder.lookAhead(
        2) === JSTokenTypes.IDENTIFIER
    ) {
      this.builder.advanceLexer()
      this.builder.advanceLexer()
      if (!StringUtil.equals("meta", this.tokenCharSequence)) {
        this.builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.meta"))
      }
      this.builder.advanceLexer()
      expr.done(JSElementTypes.META_PROPERTY)
      expr = expr.precede()

      isNew = false
    }
    else if (this.parseSpecialReference()) {
      expr.done(getNameReferenceElementType())
      expr = expr.precede()
      isNew = false
    }
    else {
      isNew = false

      if (!this.parsePrimaryExpression()) {
        expr.drop()
        return false
      }
    }

    var referenceExpressionQualifier: PsiBuilder.Marker?
    var requestedArgumentListType: IElementType? = null
    while (true) {
      var tokenType: IElementType? = this.builder.getTokenType()
      var parsedSuccessfully = true
      val safeAccessOperator = getSafeAccessOperator()
      if (this.isReferenceQualifierSeparator(tokenType)) {
        val separatorType: IElementType? = tokenType
        this.builder.advanceLexer()

        var hasAt = false
        if (this.builder.getTokenType() === JSTokenTypes.AT) {
          // In E4X, "x.@attr" is an attribute access. A parsed special reference finishes the node
          // at once.
          hasAt = true
          if (this.parseSpecialReference()) {
            expr.done(getNameReferenceElementType())
            expr = expr.precede()
            continue
          }
          this.builder.advanceLexer()
        }

        tokenType = this.builder.getTokenType()

        // E4X "x.@[expr]" leaves the '[' for the indexer branch on the next pass of the loop.
        if (tokenType === JSTokenTypes.LBRACKET && hasAt && this.parser.dialect.hasE4XStandard()) {
          continue
        }

        // E4X "x.(cond)" is a filter query. The next '(' is parsed with this argument-list type.
        if (tokenType === JSTokenTypes.LPAR && this.parser.dialect.hasE4XStandard()) {
          requestedArgumentListType = JSElementTypes.E4X_FILTER_QUERY_ARGUMENT_LIST
          continue
        }


        if ((JSTokenTypes.ANY_IDENTIFIER === tokenType || this.parser.isIdentifierName(tokenType))) {
          referenceExpressionQualifier = this.builder.mark()
          this.builder.advanceLexer()

          if (this.builder.getTokenType() === JSTokenTypes.COLON_COLON) {
            referenceExpressionQualifier.done(getNameReferenceElementType())
            val namespaceIdentifier = referenceExpressionQualifier.precede()
            this.proceedWithNamespaceReference(namespaceIdentifier, true)
          }
          else {
            referenceExpressionQualifier.drop()
          }
        }
        else if (separatorType != null && separatorType === safeAccessOperator &&
                 (this.isParenAfterReferenceSeparator(tokenType) || tokenType === JSTokenTypes.LBRACKET)
        ) {
          // optional chaining operator followed by a call or an indexer: a?.(), a?.[0]
          continue
        }
        else {
          this.builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.name"))
        }

        expr.done(getNameReferenceElementType())
        expr = expr.precede()
      }
      else if (!options.contains(ParseLeftHandSideExpressionOptions.DISALLOW_INDEXER) && tokenType === JSTokenTypes.LBRACKET) {
        this.builder.advanceLexer()
        this.parseExpression()
        checkMatches(this.builder, JSTokenTypes.RBRACKET, "javascript.parser.message.expected.rbracket")
        expr.done(JSElementTypes.INDEXED_PROPERTY_ACCESS_EXPRESSION)
        expr = expr.precede()
      }
      else if (!options.contains(ParseLeftHandSideExpressionOptions.ONLY_MEMBER_EXPRESSION) && tokenType === JSTokenTypes.LPAR) {
        if (requestedArgumentListType == null) {
          this.parseArgumentList()
        }
        else {
          val requestedArgumentListMarker = this.builder.mark()
          this.parseArgumentListNoMarker()
          requestedArgumentListMarker.done(requestedArgumentListType)
          requestedArgumentListType = null
        }
        // A 'new' target with arguments closes as a new expression, once. Later calls on the
        // result are ordinary calls.
        expr.done(if (isNew) getNewExpressionElementType() else BasicJavaScriptStubElementTypes.CALL_EXPRESSION)
        expr = expr.precede()

        isNew = false
      }
      else if (tokenType === JSTokenTypes.BACKQUOTE) {
        this.parseStringTemplate()
        expr.done(JSElementTypes.TAGGED_TEMPLATE_EXPRESSION)
        expr = expr.precede()
      }
      else if (tokenType === JSTokenTypes.COLON_COLON &&
               !options.contains(ParseLeftHandSideExpressionOptions.ONLY_MEMBER_EXPRESSION) &&
               this.shouldParseBindExpressions()
      ) {
        if (isNew) {
          expr.done(getNewExpressionElementType())
          expr = expr.precede()
          isNew = false
        }

        this.builder.advanceLexer()

        val set: EnumSet<ParseLeftHandSideExpressionOptions> =
          EnumSet.of(ParseLeftHandSideExpressionOptions.ONLY_MEMBER_EXPRESSION)
        if (!this.parseLeftHandSideExpression(set)) {
          this.builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.expression"))
        }

        expr.done(JSElementTypes.BIND_EXPRESSION)
        expr = expr.precede()
      }
      else {
        val ref = Ref.create(expr)
        parsedSuccessfully = parseDialectSpecificMemberExpressionPart(
          ref,
          options.contains(ParseLeftHandSideExpressionOptions.IS_IN_EXTENDS_OR_IMPLEMENTS_LIST)
        )
        if (parsedSuccessfully) {
          expr = ref.get()
        }
      }

      if (!parsedSuccessfully) {
        // A 'new' with no argument list, such as "new Foo", still yields a new expression.
        if (isNew) {
          if (tokenType === JSTokenTypes.LT && isECMAL4()) {
            this.builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.dot"))
          }
          expr.done(getNewExpressionElementType())
        }
        else {
          expr.drop()
        }
        // Returns true whenever a start was parsed. The loop ends only when no suffix applies.
        return true
      }
    }
  }

  protected open fun parseSpecialReference(): Boolean {
    return false
  }

  protected open fun isParenAfterReferenceSeparator(tokenType: IElementType?): Boolean {
    return tokenType === JSTokenTypes.LPAR
  }

  /**
   * The caller has checked for 'import' followed by '('; both tokens are consumed here.
   */
  fun parseImportCall(expr: PsiBuilder.Marker) {
    this.builder.advanceLexer()
    this.builder.advanceLexer()

    this.parseAssignmentExpression(false)

    if (this.builder.getTokenType() === JSTokenTypes.COMMA) {
      this.builder.advanceLexer()
      if (this.builder.getTokenType() !== JSTokenTypes.RPAR) {  // allow trailing comma
        this.parseAssignmentExpression(false)

        if (this.builder.getTokenType() === JSTokenTypes.COMMA) {
          this.builder.advanceLexer()
        }
      }
    }

    checkMatches(this.builder, JSTokenTypes.RPAR, "javascript.parser.message.expected.rparen")
    expr.done(BasicJavaScriptStubElementTypes.IMPORT_CALL)
  }

  protected open fun getSafeAccessOperator(): IElementType? {
    return safeAccessOperator
  }

  protected fun shouldParseBindExpressions(): Boolean {
    return !parser.dialect.hasFeature(JSLanguageFeature.REFERENCE_NAMESPACE)
  }

  private fun hasE4XNamespaceQualifiers(): Boolean {
    val dialect = parser.dialect
    return dialect.hasFeature(JSLanguageFeature.E4X)
           && !dialect.hasFeature(JSLanguageFeature.BIND_EXPRESSIONS)
  }

  protected open fun isReferenceQualifierSeparator(tokenType: IElementType?): Boolean {
    return tokenType === JSTokenTypes.DOT ||
           tokenType === JSTokenTypes.COLON_COLON && hasE4XNamespaceQualifiers() || tokenType === JSTokenTypes.DOT_DOT && hasE4XNamespaceQualifiers()
  }

  protected open fun parseNewExpression(): Boolean {
    LOG.assertTrue(this.builder.getTokenType() === JSTokenTypes.NEW_KEYWORD)
    // "new function() {}" is closed here as a complete new expression. It returns false so no
    // argument list is bound to it later.
    if (this.builder.lookAhead(1) === JSTokenTypes.FUNCTION_KEYWORD) {
      val marker = this.builder.mark()
      this.builder.advanceLexer()
      parser.functionParser.parseFunctionExpression()
      marker.done(getNewExpressionElementType())
      return false
    }
    this.builder.advanceLexer()

    val tokenType = this.builder.getTokenType()
    if (tokenType === JSTokenTypes.LT && isECMAL4()) {
      parser.typeParser.parseECMA4GenericSignature()
      if (this.builder.getTokenType() === JSTokenTypes.LBRACKET) {
        this.parseArrayLiteralExpression(false, false)
      }
      else {
        this.builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.lbracket"))
      }
      return true
    }

    // new memberExpression args
    val set: EnumSet<ParseLeftHandSideExpressionOptions> = EnumSet.of(ParseLeftHandSideExpressionOptions.ONLY_MEMBER_EXPRESSION)
    if (!parseLeftHandSideExpression(set)) {
      this.builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.expression"))
    }
    // Trailing "[]" pairs after the type are consumed, while anything else inside the brackets
    // stops with an error.
    while (this.builder.getTokenType() === JSTokenTypes.LBRACKET) {
      this.builder.advanceLexer()
      if (this.builder.getTokenType() === JSTokenTypes.RBRACKET) {
        this.builder.advanceLexer()
      }
      else {
        this.builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.rbracket"))
        break
      }
    }
    return true
  }

  protected open fun getNewExpressionElementType(): IElementType {
    return BasicJavaScriptStubElementTypes.NEW_EXPRESSION
  }

  fun parseArgumentList() {
    LOG.assertTrue(this.builder.getTokenType() === JSTokenTypes.LPAR)
    val arglist = this.builder.mark()
    this.parseArgumentListNoMarker()
    arglist.done(JSElementTypes.ARGUMENT_LIST)
  }

  protected fun parseArgumentListNoMarker() {
    this.builder.advanceLexer()

    var first = true
    while (this.builder.getTokenType() !== JSTokenTypes.RPAR) {
      if (first) {
        first = false
      }
      else if (this.builder.getTokenType() !== JSTokenTypes.COMMA) {
        this.builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.comma.or.rparen"))
        break
      }
      else {
        this.builder.advanceLexer()
        // A trailing comma before ')' is accepted only when the function parser allows it for the
        // dialect.
        if (this.builder.getTokenType() === JSTokenTypes.RPAR &&
            parser.functionParser.allowLastCommaInParameterAndArgumentList()
        ) {
          break
        }
      }
      val result = parseArgument()
      if (!result) {
        this.builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.expression"))
      }
    }
    checkMatches(this.builder, JSTokenTypes.RPAR, "javascript.parser.message.expected.rparen")
  }

  protected open fun parseArgument(): Boolean {
    return parseAssignmentExpression(true)
  }

  fun parseExpression() {
    if (!this.parseExpressionOptional()) {
      this.builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.expression"))
    }
  }

  @JvmOverloads
  fun parseExpressionOptional(allowIn: Boolean = true): Boolean {
    var expr = this.builder.mark()

    if (!this.parseAssignmentExpression(allowIn)) {
      expr.drop()
      return false
    }
    // left-hand side of a for-in
    if (this.builder.getTokenType() === JSTokenTypes.IN_KEYWORD) {
      expr.done(BasicJavaScriptStubElementTypes.DEFINITION_EXPRESSION)
      return true
    }
    var nestingLevel = 0
    while (this.builder.getTokenType() === JSTokenTypes.COMMA) {
      this.builder.advanceLexer()

      if (!this.parseAssignmentExpression(allowIn)) {
        this.builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.expression"))
      }

      // Past MAX_TREE_DEPTH, further operands are still parsed but are no longer nested into comma
      // nodes.
      if (nestingLevel < JavaScriptParserBase.MAX_TREE_DEPTH) {
        expr.done(JSElementTypes.COMMA_EXPRESSION)
        expr = expr.precede()
      }
      nestingLevel++
    }
    expr.drop()

    return true
  }

  protected open fun parseDialectSpecificMemberExpressionPart(
    markerRef: Ref<PsiBuilder.Marker>,
    isInExtendsOrImplementsList: Boolean,
  ): Boolean {
    return false
  }

  fun parseSimpleExpression() {
    if (!this.parseUnaryExpression()) {
      this.builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.expression"))
    }
  }

  open fun parseScriptExpression() {
    parseScriptExpression(true)
  }

  fun parseScriptExpression(isEmbeddedToken: Boolean) {
    val root = this.builder.mark()
    // skip token
    checkMatches(this.builder, JSTokenTypes.XML_LBRACE, "javascript.parser.message.expected.lbrace")
    val dialect = this.parser.dialect
    if (dialect === DialectOptionHolder.ECMA_4) {
      parseExpression()
    }
    else {
      this.parseArgument()
    }
    if (isEmbeddedToken) {
      checkMatches(this.builder, JSTokenTypes.XML_RBRACE, "javascript.parser.message.expected.rbrace")
      // For an embedded token, all input left after the closing brace is consumed into this root.
      while (!this.builder.eof()) {
        this.builder.advanceLexer()
      }
    }
    else if (!checkMatches(this.builder, JSTokenTypes.XML_RBRACE, "javascript.parser.message.expected.rbrace")) {
      // Recovery: tokens are skipped up to and including the next XML_RBRACE, or to end of input.
      var tokenType: IElementType? = null
      while (true) {
        if (this.builder.eof()) {
          break
        }
        tokenType = this.builder.getTokenType()
        this.builder.advanceLexer()
        if (tokenType === JSTokenTypes.XML_RBRACE) break
      }
    }
    root.done(BasicJavaScriptStubElementTypes.EMBEDDED_EXPRESSION)
  }

  open fun parseTypeInEmbeddedTypeContext() {
    val root = builder.mark()
    parser.typeParser.parseType()
    while (true) {
      if (builder.eof()) {
        break
      }
      builder.advanceLexer()
    }
    root.done(BasicJavaScriptStubElementTypes.EMBEDDED_EXPRESSION)
  }

  open fun parseAssignmentExpression(allowIn: Boolean): Boolean {
    if (this.builder.getTokenType() === JSTokenTypes.YIELD_KEYWORD && (JSParsingContextUtil.isGeneratorContext(this.builder) ||
                                                                       isDefinitelyYieldExpression(builder.lookAhead(1)))
    ) {
      this.parseYieldExpression()
      return true
    }

    // Support for recovery: <expression> could start with <assignment_operator>
    val expr = this.builder.mark()
    if (JSElementTypes.ASSIGNMENT_OPERATIONS.contains(this.builder.getTokenType())) {
      this.builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.expression"))
      this.builder.advanceLexer()
      if (!this.parseAssignmentExpression(allowIn)) {
        this.builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.expression"))
      }
      expr.done(BasicJavaScriptStubElementTypes.ASSIGNMENT_EXPRESSION)
      return true
    }

    // The left side is marked as a definition only when an assignment operator follows; otherwise
    // both markers are dropped without adding nodes.
    val definitionExpr = this.builder.mark()
    if (!this.parseConditionalExpression(allowIn)) {
      definitionExpr.drop()
      expr.drop()
      return false
    }
    if (JSElementTypes.ASSIGNMENT_OPERATIONS.contains(this.builder.getTokenType())) {
      definitionExpr.done(BasicJavaScriptStubElementTypes.DEFINITION_EXPRESSION)
      this.builder.advanceLexer()
      if (!this.parseAssignmentExpression(allowIn)) {
        this.builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.expression"))
      }
      expr.done(BasicJavaScriptStubElementTypes.ASSIGNMENT_EXPRESSION)
    }
    else {
      definitionExpr.drop()
      expr.drop()
    }
    return true
  }

  protected fun parseConditionalExpression(allowIn: Boolean): Boolean {
    val expr = this.builder.mark()
    if (!this.parseBinaryExpression(allowIn)) {
      // When the condition is missing but a '?' follows, parsing goes on after an error so that
      // the branches still build a node.
      if ((this.builder.getTokenType() !== JSTokenTypes.QUEST)) {
        expr.drop()
        return false
      }
      else {
        this.builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.expression"))
      }
    }
    val nextTokenType = this.builder.getTokenType()
    if (nextTokenType === JSTokenTypes.QUEST) {
      this.builder.advanceLexer()
      if (!this.parseAssignmentExpression(allowIn)) {
        this.builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.expression"))
      }
      checkMatches(this.builder, JSTokenTypes.COLON, "javascript.parser.message.expected.colon")
      if (!this.parseAssignmentExpression(allowIn)) {
        this.builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.expression"))
      }
      expr.done(JSElementTypes.CONDITIONAL_EXPRESSION)
    }
    else {
      expr.drop()
    }
    return true
  }

  enum class BinaryParsingState {
    FAIL,
    OK,
    STOP,
    FAIL_AND_STOP
  }

  protected fun parseBinaryExpression(allowIn: Boolean): Boolean {
    var currentMarker = this.builder.mark()
    if (!this.parseExponentialExpression()) {
      currentMarker.drop()
      return false
    }
    // A lone operand with no following operator gets no wrapper marker, so no binary node is
    // built.
    if (this.getCurrentBinarySignPriority(allowIn, false) < 0) {
      currentMarker.drop()
      return true
    }

    var depth = 0
    val markers: Deque<MarkerData> = ArrayDeque<MarkerData>()
    var priority = 0
    var tempStop = false
    // Operator-precedence loop: markers holds one open marker per pending operator, ordered by
    // strictly increasing priority from bottom to top. A new operator of lower or equal priority
    // closes every marker above it, so "a - b - c" groups as ((a - b) - c) and "a + b * c" groups
    // as (a + (b * c)).
    while (this.getCurrentBinarySignPriority(allowIn, false).also { priority = it } >= 0) {
      val type: IElementType? = this.builder.getTokenType()

      val elementType = this.getBinaryExpressionElementType(type)

      // Past MAX_TREE_DEPTH no new markers are pushed or created, so the rest of a very long
      // operator chain stays flat under the outermost open marker instead of nesting deeper.
      val depthExceeded = depth >= JavaScriptParserBase.MAX_TREE_DEPTH
      if (!depthExceeded && !markers.isEmpty() && (markers.peek().priority >= priority || tempStop)) {
        currentMarker.drop()
        var lastPoppedMarker: PsiBuilder.Marker? = null
        // Strictly greater priorities are closed here; an equal priority is left on the stack so
        // the else branch below can close it and reopen it as left-associative.
        while (!markers.isEmpty() && markers.peek().priority > priority) {
          val markerData = markers.pop()
          lastPoppedMarker = markerData.marker
          lastPoppedMarker.done(markerData.elementType)
        }

        // -1 stands for an empty stack; it is lower than any real priority, which starts at 0.
        val lastPriority = if (markers.isEmpty()) -1 else markers.peek().priority

        // The priority is not on the stack yet, so the last closed marker becomes the left operand
        // of the new operator. Reaching this branch needs at least one popped marker, which
        // checkNotNull relies on.
        if (lastPriority != priority && (!tempStop || markers.isEmpty())) {
          assert(
            lastPriority < priority
          )
          val precede = checkNotNull(lastPoppedMarker).precede()
          markers.push(MarkerData(priority, precede, elementType))
        }
        else {
          // Same priority is already on top, or a STOP from the right-hand side forces a close:
          // finish that marker and wrap it, giving left associativity.
          val markerData = markers.pop()
          val lastMarker = markerData.marker
          lastMarker.done(markerData.elementType)
          val precede = lastMarker.precede()
          markers.push(MarkerData(priority, precede, elementType))
        }
      }
      else {
        if (!depthExceeded) {
          markers.push(MarkerData(priority, currentMarker, elementType))
        }
      }

      // tempStop covers only the operator that follows a STOP or FAIL_AND_STOP result; it is
      // cleared before the next right-hand side is parsed.
      tempStop = false

      // advance lexer
      this.getCurrentBinarySignPriority(allowIn, true)


      if (!depthExceeded) {
        currentMarker = this.builder.mark()
      }

      // A pipe right-hand side may use '#' as a topic reference, which parseLeftHandSideExpression
      // accepts only while ALLOW_PIPE_TOPICS is set. HAS_PIPE_TOPICS is reset so the uses inside
      // this operand can be detected.
      if (type === JSTokenTypes.PIPE) {
        this.builder.putUserData(ALLOW_PIPE_TOPICS, true)
        this.builder.putUserData(HAS_PIPE_TOPICS, false)
      }

      val parsingState = this.parseBinaryRightHandSide(type)
      if (parsingState == BinaryParsingState.FAIL || parsingState == BinaryParsingState.FAIL_AND_STOP) {
        this.builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.expression"))
      }
      if (parsingState == BinaryParsingState.STOP || parsingState == BinaryParsingState.FAIL_AND_STOP) {
        tempStop = true
      }
      depth++
    }

    currentMarker.drop()

    // The remaining markers are closed innermost-first. Topic references are switched off again
    // once a pipe expression is closed.
    while (!markers.isEmpty()) {
      val markerData = markers.pop()
      val elementType = markerData.elementType
      markerData.marker.done(elementType)
      if (elementType == JSElementTypes.PIPE_EXPRESSION) {
        this.builder.putUserData(ALLOW_PIPE_TOPICS, false)
      }
    }
    return true
  }

  /**
   * '**' is right-associative: the recursion makes "a ** b ** c" parse as a ** (b ** c). It binds
   * tighter than every operator in getCurrentBinarySignPriority.
   */
  private fun parseExponentialExpression(): Boolean {
    val marker = this.builder.mark()
    var result = this.parseUnaryExpression()
    if (this.builder.getTokenType() === JSTokenTypes.MULTMULT) {
      this.builder.advanceLexer()
      result = this.parseExponentialExpression()
      marker.done(JSElementTypes.BINARY_EXPRESSION)
    }
    else {
      marker.drop()
    }
    return result
  }

  protected open fun getBinaryExpressionElementType(signType: IElementType?): IElementType {
    if (signType === JSTokenTypes.PIPE) {
      return JSElementTypes.PIPE_EXPRESSION
    }
    return JSElementTypes.BINARY_EXPRESSION
  }

  protected open fun parseBinaryRightHandSide(type: IElementType?): BinaryParsingState {
    return if (parseExponentialExpression()) BinaryParsingState.OK else BinaryParsingState.FAIL
  }

  /**
   * Priorities run from 0 for ||/?? up to 9 for multiplicative operators, and -1 means the token
   * is not a binary operator. With advance = true the token is consumed only when it is an
   * operator.
   */
  protected open fun getCurrentBinarySignPriority(allowIn: Boolean, advance: Boolean): Int {
    val tokenType = this.builder.getTokenType()
    val result: Int
    result = if (tokenType === JSTokenTypes.OROR || tokenType === JSTokenTypes.QUEST_QUEST) {
      0
    }
    else if (tokenType === JSTokenTypes.ANDAND) {
      1
    }
    else if (tokenType === JSTokenTypes.OR || tokenType === JSTokenTypes.PIPE) {
      // '|>' shares priority 2 with bitwise OR.
      2
    }
    else if (tokenType === JSTokenTypes.XOR) {
      3
    }
    else if (tokenType === JSTokenTypes.AND) {
      4
    }
    else if (JSTokenTypes.EQUALITY_OPERATIONS.contains(tokenType)) {
      5
    }
    else if (JSTokenTypes.RELATIONAL_OPERATIONS.contains(tokenType) &&
             (allowIn || this.builder.getTokenType() !== JSTokenTypes.IN_KEYWORD)
    ) {
      6
    }
    else if (JSTokenTypes.SHIFT_OPERATIONS.contains(tokenType)) {
      7
    }
    else if (JSTokenTypes.ADDITIVE_OPERATIONS.contains(tokenType)) {
      8
    }
    else if (JSTokenTypes.MULTIPLICATIVE_OPERATIONS.contains(tokenType)) {
      9
    }
    else {
      -1
    }
    if (advance && result >= 0) this.builder.advanceLexer()
    return result
  }

  protected open fun parseUnaryExpression(): Boolean {
    val tokenType: IElementType? = this.builder.getTokenType()

    if (JSTokenTypes.UNARY_OPERATIONS.contains(tokenType)) {
      val expr = this.builder.mark()
      this.builder.advanceLexer()
      if (!this.parseUnaryExpression()) {
        this.builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.expression"))
      }
      expr.done(JSElementTypes.PREFIX_EXPRESSION)
      return true
    }
    else {
      return this.parsePostfixExpression()
    }
  }

  // Left hand side expressions or post increment/decrement expression.
  protected fun parsePostfixExpression(): Boolean {
    val expr = this.builder.mark()
    val set: EnumSet<ParseLeftHandSideExpressionOptions> = EnumSet.noneOf(ParseLeftHandSideExpressionOptions::class.java)
    if (!this.parseLeftHandSideExpression(set)) {
      expr.drop()
      return false
    }
    val tokenType = this.builder.getTokenType()
    // "a\n++b" is not a postfix increment: the line break ends the first statement, as automatic
    // semicolon insertion requires.
    if ((tokenType === JSTokenTypes.PLUSPLUS || tokenType === JSTokenTypes.MINUSMINUS) &&
        !hasLineTerminatorBefore(this.builder)
    ) {
      this.builder.advanceLexer()
      expr.done(JSElementTypes.POSTFIX_EXPRESSION)
    }
    else {
      expr.drop()
    }
    return true
  }

  // proceed with tokens in case of namespace references are allowed
  fun proceedWithNamespaceReference(identifier: PsiBuilder.Marker, expressionContext: Boolean): Boolean {
    // This applies only in E4X dialects without bind expressions. A '[' after '::' is left for the
    // caller in an expression context.
    if (this.builder.getTokenType() === JSTokenTypes.COLON_COLON && hasE4XNamespaceQualifiers()) {
      this.builder.advanceLexer()
      identifier.done(JSElementTypes.E4X_NAMESPACE_REFERENCE)

      val tokenType = this.builder.getTokenType()
      if (tokenType === JSTokenTypes.ANY_IDENTIFIER || isIdentifierToken(tokenType)) {
        this.builder.advanceLexer()
      }
      else if (!(expressionContext && tokenType === JSTokenTypes.LBRACKET)) {
        this.builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.name"))
      }
      return true
    }
    else {
      identifier.drop()
      return false
    }
  }

  protected open fun getNameReferenceElementType(): IElementType {
    return JSElementTypes.REFERENCE_EXPRESSION
  }

  private class MarkerData(val priority: Int, val marker: PsiBuilder.Marker, val elementType: IElementType)
}
