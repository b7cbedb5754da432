package fleet.com.intellij.lang.javascript.ecmascript6.parsing

import fleet.com.intellij.lang.PsiBuilder
import fleet.com.intellij.lang.WhitespacesBinders
import fleet.com.intellij.lang.ecmascript6.parsing.ES6ExpressionParser
import fleet.com.intellij.lang.ecmascript6.parsing.ES6Parser
import fleet.com.intellij.lang.javascript.BasicJavaScriptStubElementTypes
import fleet.com.intellij.lang.javascript.JSElementTypes
import fleet.com.intellij.lang.javascript.JSKeywordSets
import fleet.com.intellij.lang.javascript.JSTokenTypes
import fleet.com.intellij.lang.javascript.JavaScriptParserBundle
import fleet.com.intellij.lang.javascript.parsing.FunctionParser
import fleet.com.intellij.lang.javascript.parsing.JSArrowFunctionDetector
import fleet.com.intellij.lang.javascript.parsing.JSPsiTypeParser
import fleet.com.intellij.lang.javascript.parsing.JavaScriptParserBase
import fleet.com.intellij.lang.javascript.parsing.modifiers.JSModifiersStructure
import fleet.com.intellij.lang.javascript.parsing.modifiers.JSModifiersStructureLeaf
import fleet.com.intellij.lang.javascript.parsing.modifiers.JSUnorderedModifiersStructure
import fleet.com.intellij.lang.typescript.BasicTypeScriptStubElementTypes
import fleet.com.intellij.openapi.diagnostic.Logger
import fleet.com.intellij.openapi.util.Key
import fleet.com.intellij.openapi.util.Ref
import fleet.com.intellij.psi.tree.IElementType
import fleet.com.intellij.psi.tree.TokenSet

import java.util.function.Predicate

import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic

import org.jetbrains.annotations.PropertyKey

/**
 * Generic over the ES6 parser so that the builder and the expression, function and statement
 * parsers it delegates to are reached through 'parser'. Subclasses tune it through the open
 * members: separators, element types, suffix parsing and what counts as a function type.
 */
open class TypeScriptPsiTypeParser<P: ES6Parser>(parser: P) : JSPsiTypeParser<P>(parser) {
    /**
     * The qualified-name marker is dropped, so no extra node wraps the name. Type arguments are
     * then tried without rollback, without allowing a line break before '<', and outside
     * expression context, so 'A.B<string>' picks up '<string>' here.
     */
    override fun parseQualifiedTypeNameTail(expr: PsiBuilder.Marker): Boolean {
        expr.drop()
        return tryParseTypeArgumentList(false, false, false)
    }

    /**
     * Only a ': T' annotation is handled. With no colon nothing is consumed and false is returned,
     * which lets callers treat the annotation as optional.
     */
    override fun tryParseType(): Boolean {
        if (builder.tokenType === JSTokenTypes.COLON) {
            builder.advanceLexer()
            return parseType()
        }
        return false
    }

    /**
     * On '<' after a dot this reports success without consuming the token, so the qualified-name
     * rest stops there and the '<' is left for the type argument list. Every other token goes to
     * the base implementation.
     */
    override fun parseAfterDotInQualifiedTypeNameRest(allowStar: Boolean, marker: Ref<PsiBuilder.Marker?>, separator: IElementType): Boolean {
        val type = builder.tokenType
        if (type === JSTokenTypes.LT) return true
        return super.parseAfterDotInQualifiedTypeNameRest(allowStar, marker, separator)
    }

    /**
     * The outer marker is opened before the union so that, for 'A extends B ? C : D', the
     * conditional node can span from the check type to the false branch. When no conditional
     * follows, the marker is dropped and the union stays a direct child.
     */
    override fun parseType(): Boolean {
        val mark = builder.mark()
        if (!parseInUnionOrIntersectionType(true, true, true)) {
            mark.drop()
            return false
        }
        // 'extends' counts as the start of a conditional only on the same line and only while the
        // context flag allows it. The extends clause of an enclosing conditional clears the flag,
        // so in 'T extends U ? X : Y' the type 'U' does not try to start a second conditional and
        // leaves '?' to parseConditionalType.
        if (builder.tokenType === JSTokenTypes.EXTENDS_KEYWORD && !JavaScriptParserBase.hasLineTerminatorBefore(builder) && isConditionalTypeAllowed) {
            builder.advanceLexer()
            val result = parseConditionalType()
            mark.done(BasicTypeScriptStubElementTypes.CONDITIONAL_TYPE)
            return result
        }
        mark.drop()
        return true
    }

    /**
     * Called with 'extends' already consumed. It returns false at the first missing '?' or ':'
     * after reporting an error, leaving the remaining tokens unparsed. The caller still closes
     * CONDITIONAL_TYPE, so a partial conditional remains in the tree.
     */
    private fun parseConditionalType(): Boolean {
        // The extends type is parsed with conditionals disallowed, so its own parseType stops
        // before '?' instead of treating another 'extends' as a nested conditional.
        val extendsType = parseTypeWithConditionalTypeAllowed(false)
        if (!extendsType) return false
        if (builder.tokenType !== JSTokenTypes.QUEST) {
            builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.question"))
            return false
        }
        builder.advanceLexer()

        // Both branches allow conditionals again, so 'T extends string ? A : T extends number ? B
        // : C' nests the second conditional inside the false branch.
        val trueType = parseTypeWithConditionalTypeAllowed(true)
        if (!trueType) return false

        if (builder.tokenType !== JSTokenTypes.COLON) {
            builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.colon"))
            return false
        }
        builder.advanceLexer()

        return parseTypeWithConditionalTypeAllowed(true)
    }

    /**
     * This works on two levels. With expectedUnion true it loops over '|'-separated parts, and
     * each part is a recursive call with expectedUnion false that loops over '&'-separated
     * components. As a result 'A & B | C' becomes a union of the intersection 'A & B' and 'C', so
     * '&' binds tighter. Function types are offered only to the first component of a top-level
     * chain.
     */
    protected fun parseInUnionOrIntersectionType(expectedUnion: Boolean, isTopLevel: Boolean, functionTypeAllowedByContext: Boolean): Boolean {
        var typeCounter = 0
        var result = false
        val unionTypeMarker = builder.mark()
        do {
            // A separator found before a part is consumed. On the first pass this skips a leading
            // '|' or '&' as in '| A | B'; on later passes it consumes the separator that
            // isValidSeparator just accepted. Either token is accepted here whatever the level.
            if (canAdvanceSeparator(expectedUnion)) {
                builder.advanceLexer()
            }
            // typeCounter numbers the parts. Only part 1 of a top-level chain keeps isTopLevel, so
            // in 'A | (B)' the second part starting with '(' is read as a parenthesized type and
            // never as a function type.
            typeCounter++
            if (expectedUnion) {
                result = parseInUnionOrIntersectionType(
                    false, isTopLevel && typeCounter == 1,
                    functionTypeAllowedByContext
                )
            }
            else {
                result = parseUnionOrIntersectionComponent(
                    isFunctionTypeAllowed(
                        isTopLevel && typeCounter == 1,
                        functionTypeAllowedByContext
                    )
                )
            }
        }
        // The loop continues only while the previous part succeeded and the current token is this
        // level's separator: '|' for the union level, '&' for the intersection level. At the
        // intersection level a '|' ends the inner call and hands control back to the union loop.
        while (result && isValidSeparator(expectedUnion))
        // A single part produces no wrapper, so a plain 'string' is not wrapped in
        // UNION_OR_INTERSECTION_TYPE. Two or more parts close the marker around the whole chain.
        if (typeCounter == 1) {
            unionTypeMarker.drop()
        }
        else {
            unionTypeMarker.done(BasicTypeScriptStubElementTypes.UNION_OR_INTERSECTION_TYPE)
        }
        return result
    }

    /**
     * Accepts either '|' or '&'. The parameter is passed so that subclasses can decide per level.
     */
    protected open fun canAdvanceSeparator(expectedUnion: Boolean): Boolean {
        val separator = builder.tokenType

        return separator === JSTokenTypes.OR || separator === JSTokenTypes.AND
    }


    /**
     * The union level continues on '|' and the intersection level on '&'. Any other token ends the
     * chain at that level.
     */
    protected open fun isValidSeparator(expectedUnion: Boolean): Boolean {
        val type = builder.tokenType

        return if (expectedUnion) type === JSTokenTypes.OR else type === JSTokenTypes.AND
    }

    /**
     * True only for the first component when the surrounding context permits function types.
     * Subclasses may widen this.
     */
    protected open fun isFunctionTypeAllowed(isFirstComponent: Boolean, allowedByContext: Boolean): Boolean {
        return isFirstComponent && allowedByContext
    }

    /**
     * 'keyof' and 'awaited' wrap a single following component, not the whole union, so 'keyof A |
     * B' is the union of 'keyof A' and 'B'. Any other token falls through to parseDistinctType
     * under a temporarily enabled conditional flag.
     */
    protected open fun parseUnionOrIntersectionComponent(functionTypeAllowed: Boolean): Boolean {
        val type = builder.tokenType
        if (type === JSTokenTypes.KEYOF_KEYWORD) {
            return advanceTypeKeywordAndNestedType(BasicTypeScriptStubElementTypes.TYPE_OPERATOR)
        }
        if (type === JSTokenTypes.AWAITED_KEYWORD) {
            return advanceTypeKeywordAndNestedType(BasicTypeScriptStubElementTypes.AWAITED_TYPE)
        }
        // If 'infer' is not followed by an identifier, parseInferType rolls back and the token
        // goes through ordinary component parsing.
        if (type === JSTokenTypes.INFER_KEYWORD && parseInferType()) {
            return true
        }
        // The flag is forced to TRUE for the component because types nested inside it, such as in
        // parentheses, brackets or object members, allow conditionals even inside an extends
        // clause. The saved value is restored afterwards so that the check at the end of the
        // enclosing parseType reads the outer setting.
        val wasConditionalTypeAllowed = builder.getUserData(IS_CONDITIONAL_TYPE_ALLOWED)
        builder.putUserData(IS_CONDITIONAL_TYPE_ALLOWED, java.lang.Boolean.TRUE)
        val result = parseDistinctType(functionTypeAllowed, true)
        builder.putUserData(IS_CONDITIONAL_TYPE_ALLOWED, wasConditionalTypeAllowed)
        return result
    }

    /**
     * Builds INFER_TYPE for 'infer U' with an optional constraint. The marker starts at 'infer'
     * and is rolled back when no identifier follows, so nothing is consumed on failure.
     */
    private fun parseInferType(): Boolean {
        val inferMarker = builder.mark()
        builder.advanceLexer()
        val type = builder.tokenType
        if (!isIdentifierToken(type)) {
            inferMarker.rollbackTo()
            return false
        }
        builder.advanceLexer()
        tryParseConstraintOfInferType()
        inferMarker.done(BasicTypeScriptStubElementTypes.INFER_TYPE)
        return true
    }

    /**
     * A constraint such as 'infer U extends string' clashes with a conditional type that starts at
     * the same 'extends'. The constraint is parsed with conditionals disallowed. If conditionals
     * are allowed here and a '?' follows, everything is rolled back to before 'extends', so
     * parseType builds the conditional instead. In '(infer U extends string ? A : B)' that
     * rollback happens; in '[infer U extends string]' the ']' keeps the constraint.
     */
    private fun tryParseConstraintOfInferType() {
        if (builder.tokenType !== JSTokenTypes.EXTENDS_KEYWORD) return

        val marker = builder.mark()
        builder.advanceLexer()
        parseTypeWithConditionalTypeAllowed(false)
        // The rollback also removes any nodes and errors produced while parsing the constraint.
        if (isConditionalTypeAllowed && builder.tokenType === JSTokenTypes.QUEST) {
            marker.rollbackTo()
        }
        else {
            marker.drop()
        }
    }

    /**
     * Sets the flag for one nested parseType and then puts back the previous value, which may be
     * null. Callers pass false for extends clauses and true for conditional branches and function
     * return types.
     */
    private fun parseTypeWithConditionalTypeAllowed(isConditionalTypeAllowed: Boolean): Boolean {
        val wasConditionalTypeAllowed = builder.getUserData(IS_CONDITIONAL_TYPE_ALLOWED)
        builder.putUserData(IS_CONDITIONAL_TYPE_ALLOWED, isConditionalTypeAllowed)
        val result = parseType()
        builder.putUserData(IS_CONDITIONAL_TYPE_ALLOWED, wasConditionalTypeAllowed)
        return result
    }

    /**
     * A null value means no context has restricted it yet, so conditionals are allowed. Only an
     * explicit FALSE disables them.
     */
    private val isConditionalTypeAllowed: Boolean
        get() = builder.getUserData(IS_CONDITIONAL_TYPE_ALLOWED) != java.lang.Boolean.FALSE

    /**
     * Consumes the operator keyword and parses one component with function types allowed. The node
     * is closed even when the nested parse fails, and the failure is reported through the result.
     */
    protected fun advanceTypeKeywordAndNestedType(type: IElementType): Boolean {
        val marker = builder.mark()
        builder.advanceLexer()
        val result = parseUnionOrIntersectionComponent(true)
        marker.done(type)
        return result
    }

    /**
     * Handles the 'readonly' type operator and then the suffix brackets. readonlyTypeAllowed is
     * true only for calls coming from union or intersection components; recursive calls pass
     * false, which both reads a second 'readonly' as a name and skips suffix parsing, so brackets
     * are consumed once by the outermost call.
     */
    protected open fun parseDistinctType(functionTypeAllowed: Boolean, readonlyTypeAllowed: Boolean): Boolean {
        val type = builder.tokenType
        var typeMarker = builder.mark()
        var attListMarker: PsiBuilder.Marker? = null
        var result: Boolean
        if (type === JSTokenTypes.READONLY_KEYWORD) {
            if (readonlyTypeAllowed) {
                var parsed = false
                // beforeAttrList starts before 'readonly' so that a plain 'readonly [A, B]' can
                // become one tuple node that encloses the attribute list.
                var beforeAttrList: PsiBuilder.Marker? = builder.mark()
                run {
                    attListMarker = builder.mark()
                    builder.advanceLexer()
                    attListMarker!!.done(BasicJavaScriptStubElementTypes.ATTRIBUTE_LIST)
                }
                // This marker starts right after 'readonly'. When parsing succeeds it replaces
                // typeMarker, so suffix nodes start at the inner type and the outermost array can
                // still precede the attribute list.
                var markerForArrayPostfix: PsiBuilder.Marker? = builder.mark()
                if (builder.tokenType === JSTokenTypes.LBRACKET) {
                    val mark = builder.mark()
                    // The tuple parse consumes tokens even on failure. A failure is undone later
                    // by rolling back the attribute list marker, which sits before everything
                    // consumed here.
                    val tupleParsed = doParseTupleType()
                    if (tupleParsed) {
                        // Without a following '[]', 'readonly [A, B]' becomes a single tuple node
                        // that starts at 'readonly', and the markers are cleared so that the later
                        // drops and suffix parsing leave it alone. With '[]', as in 'readonly
                        // [A][]', the tuple excludes 'readonly' and the suffix turns the whole
                        // into a readonly array.
                        if (!areArrayBracketsFollowing()) {
                            mark.drop()
                            markerForArrayPostfix!!.drop()
                            markerForArrayPostfix = null
                            beforeAttrList!!.done(tupleTypeElementType)
                            beforeAttrList = null
                            attListMarker = null
                        }
                        else {
                            mark.done(tupleTypeElementType)
                        }
                        parsed = true
                    }
                    else {
                        // Only the tuple marker is dropped here. The consumed tokens are discarded
                        // by the rollback of the attribute list a few lines below, because parsed
                        // stays false.
                        mark.drop()
                    }
                }
                else {
                    // The inner type is parsed without readonly handling or suffixes, and
                    // validateReadonlyTail then only looks ahead. 'readonly string[]' and
                    // 'readonly T[K][]' are accepted, while 'readonly T' and 'readonly T[K]' are
                    // rejected.
                    val parsedType = parseDistinctType(false, false)
                    if (parsedType && validateReadonlyTail()) {
                        parsed = true
                    }
                }
                beforeAttrList?.drop()
                // Rolling back the attribute list undoes 'readonly' and everything after it, so
                // the keyword is parsed again as an ordinary named type.
                if (!parsed) {
                    markerForArrayPostfix!!.drop()
                    attListMarker!!.rollbackTo()
                    attListMarker = null
                    result = parseNamedOrThisType()
                }
                else {
                    // typeMarker now starts after 'readonly', so array and indexed-access nodes
                    // built by parseSuffixType cover the inner type. parseSuffixType can still
                    // wrap the attribute list through attListMarker for the outermost array.
                    if (markerForArrayPostfix != null) {
                        typeMarker.drop()
                        typeMarker = markerForArrayPostfix
                    }
                    result = true
                }
            }
            else {
                result = parseNamedOrThisType()
            }
        }
        else {
            result = parseDistinctTypeNoSuffix(functionTypeAllowed)
        }
        // Only the outermost call parses suffixes. Nested calls drop their marker, which leaves
        // the brackets for that outer call. Kotlin's 'and' evaluates both sides, so suffixes are
        // parsed even after a failed inner type.
        if (readonlyTypeAllowed) {
            result = result and this.parseSuffixType(typeMarker, attListMarker)
        }
        else {
            typeMarker.drop()
        }
        return result
    }

    /**
     * Dispatches on the first token and builds exactly one type without suffix brackets. Several
     * branches return true after closing their node whatever their inner parsing reported, which
     * makes them callable with unusual input.
     */
    protected open fun parseDistinctTypeNoSuffix(functionTypeAllowed: Boolean): Boolean {
        val type = builder.tokenType
        if (type === JSTokenTypes.LPAR) {
            return parseFunctionOrParenthesizedType(functionTypeAllowed)
        }
        else if (type === JSTokenTypes.NEW_KEYWORD || type === JSTokenTypes.LT || this.isAbstractNew(type)) {
            // 'new (', '<' and 'abstract new' all start function or constructor type syntax, so
            // they skip the lookahead that '(' needs.
            return this.parseFunctionType()
        }
        else if (type === JSTokenTypes.LBRACE) {
            // isStartOfMappedType looks ahead for '{ [K in' with optional readonly modifiers. Any
            // other brace content is parsed as an object type.
            return if (isStartOfMappedType) parseMappedType() else parseObjectType()
        }
        else if (type === JSTokenTypes.LBRACKET) {
            return parseTupleType()
        }
        else if (type === JSTokenTypes.IMPORT_KEYWORD) {
            val marker = builder.mark()
            parseImportTypeInner()
            marker.done(singleTypeElementType)
            return true
        }
        else if (type === JSTokenTypes.TYPEOF_KEYWORD) {
            // 'typeof import(...)' is parsed like an import type after consuming 'typeof'. Any
            // other 'typeof' builds TYPEOF_TYPE around a name query such as 'typeof a.b'.
            if (builder.lookAhead(1) === JSTokenTypes.IMPORT_KEYWORD) {
                val marker = builder.mark()
                builder.advanceLexer()
                this.parseImportTypeInner()
                marker.done(singleTypeElementType)
            }
            else {
                val marker = builder.mark()
                builder.advanceLexer()
                parseTypeOfInnerExpression()
                marker.done(BasicTypeScriptStubElementTypes.TYPEOF_TYPE)
            }
            return true
        }
        else if (type === JSTokenTypes.THIS_KEYWORD && builder.lookAhead(1) !== JSTokenTypes.IS_KEYWORD) {
            // A bare 'this' is THIS_TYPE. 'this is T' is excluded here so that
            // parseNamedOrThisType can build a type predicate.
            val marker = builder.mark()
            builder.advanceLexer()
            marker.done(BasicTypeScriptStubElementTypes.THIS_TYPE)
            return true
        }
        else {
            // Names, primitive keywords, 'asserts' and 'this' before 'is' all go to
            // parseNamedOrThisType, which separates predicates, 'unique symbol' and ordinary
            // names.
            return if (type === JSTokenTypes.THIS_KEYWORD || type === JSTokenTypes.ASSERTS_KEYWORD ||
                       NON_REFERENCE_PRIMITIVE_TYPES.contains(type) || isIdentifierToken(type))
                parseNamedOrThisType()
            else if (JSTokenTypes.STRING_LITERALS.contains(type)) {
                parseSingleTokenLiteralType(BasicTypeScriptStubElementTypes.STRING_LITERAL_TYPE)
                true
            }
            else if (type === JSTokenTypes.BACKQUOTE) {
                // A template with exactly one part and no substitution, as in a backquoted 'abc',
                // becomes a string literal type while allowSingleTemplateLiteralInType permits it.
                // Templates with '${...}' substitutions or an empty body go to
                // parseTemplateLiteralType.
                if (builder.lookAhead(1) === JSTokenTypes.STRING_TEMPLATE_PART && builder.lookAhead(2) === JSTokenTypes.BACKQUOTE &&
                    allowSingleTemplateLiteralInType()) {
                    parseStringTemplateAsTypeLiteral()
                    true
                }
                else parseTemplateLiteralType()
            }
            else if (type === JSTokenTypes.NUMERIC_LITERAL || type === JSTokenTypes.MINUS && builder.lookAhead(1) === JSTokenTypes.NUMERIC_LITERAL) {
                // Markers are opened outermost first. For '-1' the tree is NUMBER_LITERAL_TYPE,
                // containing PREFIX_EXPRESSION, containing LITERAL_EXPRESSION around '1'. Without
                // the minus there is no prefix node.
                val literalTypeMark = builder.mark()
                var prefixMark: PsiBuilder.Marker? = null
                if (type === JSTokenTypes.MINUS) {
                    prefixMark = builder.mark()
                    builder.advanceLexer()
                }
                val expressionMarker = builder.mark()
                builder.advanceLexer()
                expressionMarker.done(BasicJavaScriptStubElementTypes.LITERAL_EXPRESSION)
                if (prefixMark != null) {
                    prefixMark.done(JSElementTypes.PREFIX_EXPRESSION)
                }
                literalTypeMark.done(BasicTypeScriptStubElementTypes.NUMBER_LITERAL_TYPE)
                true
            }
            else if (JSTokenTypes.BOOLEAN_LITERALS.contains(type)) {
                parseSingleTokenLiteralType(BasicTypeScriptStubElementTypes.BOOLEAN_LITERAL_TYPE)
                true
            }
            else if (type === JSTokenTypes.FUNCTION_KEYWORD) {
                // JSDoc 'function(A, B): R' syntax inside a type.
                parseJSDocFunctionType()
            }
            else if (type === JSTokenTypes.EXCL || type === JSTokenTypes.MULT || type === JSTokenTypes.QUEST) {
                // JSDoc markers: '*' means any, while '!T' and '?T' decorate a type and a lone '?'
                // stands for an unknown type.
                parseJSDocAnyOrDecoratedType()
            }
            else {
                builder.error(typeNameExpectedMessage)
                false
            }
        }
    }

    /**
     * The lookahead runs only when function types are allowed here, so 'A | (x) => B' is read with
     * the second part as a parenthesized type. A missing ')' reports an error and returns false,
     * but PARENTHESIZED is still closed.
     */
    protected fun parseFunctionOrParenthesizedType(functionTypeAllowed: Boolean): Boolean {
        var result = false
        val isFunctionType = functionTypeAllowed && isFunctionTypeExpected
        if (isFunctionType) {
            result = this.parseFunctionType()
        }
        else {
            val parenthesized = builder.mark()
            builder.advanceLexer()
            result = parseType()
            if (builder.tokenType === JSTokenTypes.RPAR) {
                builder.advanceLexer()
            }
            else {
                builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.rparen"))
                result = false
            }
            parenthesized.done(BasicTypeScriptStubElementTypes.PARENTHESIZED)
        }
        return result
    }

    /**
     * '*' alone is a single type. For '?' and '!' the following type is parsed without readonly
     * handling or suffixes and wrapped in JSDOC_DECORATED_TYPE.
     */
    private fun parseJSDocAnyOrDecoratedType(): Boolean {
        var mark = builder.mark()
        val startToken = builder.tokenType
        builder.advanceLexer()
        if (startToken === JSTokenTypes.MULT) {
            mark.done(singleTypeElementType)
            return true
        }
        val result = parseDistinctType(false, false)
        // When nothing after '?' parses as a type, for example '?' followed by ',', the rollback
        // also discards the error messages, and the '?' alone becomes a single type. A failed '!'
        // keeps its decorated node and returns false.
        if (!result && startToken !== JSTokenTypes.EXCL) {
            mark.rollbackTo()
            mark = builder.mark()
            builder.advanceLexer()
            mark.done(singleTypeElementType)
            return true
        }
        mark.done(BasicTypeScriptStubElementTypes.JSDOC_DECORATED_TYPE)
        return result
    }

    /**
     * Parses 'function', an optional parameter list and an optional ': R' return type, and always
     * returns true. A malformed parameter list reports an error and closes the node at once,
     * without trying a return type.
     */
    protected open fun parseJSDocFunctionType(): Boolean {
        val mark = builder.mark()
        builder.advanceLexer()

        var token = builder.tokenType
        if (token === JSTokenTypes.LPAR) {
            builder.advanceLexer()
            var success = true
            if (builder.tokenType !== JSTokenTypes.RPAR) {
                while (true) {
                    if (parseJSDocFunctionTypeParameter()) {
                        val type = builder.tokenType
                        if (type === JSTokenTypes.RPAR) {
                            builder.advanceLexer()
                            break
                        }
                        else if (type === JSTokenTypes.COMMA) {
                            builder.advanceLexer()
                        }
                        else {
                            success = false
                            break
                        }
                    }
                    else {
                        success = false
                        break
                    }
                }
            }
            else {
                // The empty marker is closed before ')' is consumed, so '()' gets a zero-width
                // EMPTY_EXPRESSION placeholder instead of no parameter at all.
                val emptyMarker = builder.mark()
                emptyMarker.done(BasicJavaScriptStubElementTypes.EMPTY_EXPRESSION)
                builder.advanceLexer()
            }
            // The token is refreshed to the one after ')'. Without parentheses it stays the token
            // after 'function', so 'function: R' also parses a return type.
            if (success) {
                token = builder.tokenType
            }
            else {
                builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.type"))
                mark.done(BasicTypeScriptStubElementTypes.JSDOC_FUNCTION_TYPE)
                return true
            }
        }

        if (token === JSTokenTypes.COLON) {
            builder.advanceLexer()
            this.parseType()
        }
        mark.done(BasicTypeScriptStubElementTypes.JSDOC_FUNCTION_TYPE)
        return true
    }

    /**
     * Accepted parameter forms are: a bare '...', '...T', 'new: T', 'this: T', 'name: T', 'name?:
     * T', and a type followed by '?', '=' or ', optional'. The result reflects only the main
     * parseType call.
     */
    fun parseJSDocFunctionTypeParameter(): Boolean {
        val mark = builder.mark()
        var result: Boolean
        val type = builder.tokenType
        if (type === JSTokenTypes.DOT_DOT_DOT) {
            builder.advanceLexer()
            val afterDotDotDot = builder.tokenType
            // A bare '...' closed by ')', ',' or end of input is a complete variadic parameter
            // with no type.
            if (afterDotDotDot === JSTokenTypes.RPAR || afterDotDotDot === JSTokenTypes.COMMA || builder.eof()) {
                mark.done(BasicTypeScriptStubElementTypes.JSDOC_FUNCTION_TYPE_PARAMETER)
                return true
            }

            // ...identifier ...
        }
        else if (type === JSTokenTypes.NEW_KEYWORD || type === JSTokenTypes.THIS_KEYWORD) {
            // 'new' or 'this' without a colon is a parameter by itself. With a colon the type
            // follows after it.
            builder.advanceLexer()
            val afterKind = builder.tokenType
            if (afterKind !== JSTokenTypes.COLON) {
                mark.done(BasicTypeScriptStubElementTypes.JSDOC_FUNCTION_TYPE_PARAMETER)
                return true
            }
            builder.advanceLexer()
        }
        if (isIdentifierToken(builder.tokenType)) {
            if (builder.lookAhead(1) === JSTokenTypes.COLON) {
                // 'name:' is skipped as a parameter label unless isPossibleTypePrefxiWithColon
                // rejects the name, in which case the name and colon are left for parseType.
                if (isPossibleTypePrefxiWithColon) {
                    builder.advanceLexer() // variable name
                    builder.advanceLexer() // :
                }
            }
            else if (builder.lookAhead(1) === JSTokenTypes.QUEST && builder.lookAhead(2) === JSTokenTypes.COLON) {
                builder.advanceLexer() // variable name
                builder.advanceLexer() // ?
                builder.advanceLexer() // :
            }
        }

        result = this.parseType()

        // OPTIONAL PARAMETER
        if (builder.tokenType === JSTokenTypes.COMMA) {
            val next = builder.lookAhead(1)
            if (isIdentifierToken(next)) {
                val temp = builder.mark()
                builder.advanceLexer()
                if ("optional" == builder.getTokenText()) {
                    builder.remapCurrentToken(JSTokenTypes.QUEST)
                    builder.advanceLexer()
                    temp.drop()
                }
                else {
                    temp.rollbackTo()
                }
            }
        }
        // After '?' or '=', one default-value token is consumed if it is an identifier, a string,
        // true, false, null or undefined.
        if (builder.tokenType === JSTokenTypes.QUEST || builder.tokenType === JSTokenTypes.EQ) {
            builder.advanceLexer()
            // Google Closure optional parameter syntax
            val valueCandidate = builder.tokenType
            if (isIdentifierToken(valueCandidate) || valueCandidate === JSTokenTypes.STRING_LITERAL ||
                valueCandidate === JSTokenTypes.TRUE_KEYWORD || valueCandidate === JSTokenTypes.FALSE_KEYWORD || valueCandidate === JSTokenTypes.NULL_KEYWORD || valueCandidate === JSTokenTypes.UNDEFINED_KEYWORD) {
                builder.advanceLexer()
            }
        }
        mark.done(BasicTypeScriptStubElementTypes.JSDOC_FUNCTION_TYPE_PARAMETER)
        return result
    }

    /**
     * False for the module keyword and for the token texts event and external, so those names
     * followed by ':' are not skipped as parameter labels.
     */
    private val isPossibleTypePrefxiWithColon: Boolean
        get() {
            return builder.tokenType !== JSTokenTypes.MODULE_KEYWORD && !"event".equals(builder.getTokenText()) && !"external".equals(builder.getTokenText()) // check {event:MouseEvent}
            // check {external:String}
            // check {module:classes}
        }

    /**
     * Pure lookahead: every bracket group after the type is scanned and then rolled back, so
     * parseSuffixType consumes them later. True only if every group parsed and the last one is
     * empty. 'T[K][]' gives true, 'T[K]' gives false, and no brackets at all gives false because
     * lastIsIndexer stays false.
     */
    private fun validateReadonlyTail(): Boolean {
        var indexerTailMarker: PsiBuilder.Marker? = null
        var parsedIndexerTail = true
        var lastIsIndexer = false
        while (builder.tokenType === JSTokenTypes.LBRACKET) {
            if (indexerTailMarker == null) indexerTailMarker = builder.mark()
            builder.advanceLexer()
            if (builder.tokenType === JSTokenTypes.RBRACKET) {
                builder.advanceLexer()
                lastIsIndexer = true
            }
            else {
                lastIsIndexer = false
                parsedIndexerTail = parseType()
                if (!parsedIndexerTail) break
                else if (builder.tokenType !== JSTokenTypes.RBRACKET) {
                    parsedIndexerTail = false
                    break
                }
                builder.advanceLexer()
            }
        }
        // The rollback also removes nodes and errors created by parseType inside the brackets.
        if (indexerTailMarker != null) indexerTailMarker.rollbackTo()
        return parsedIndexerTail && lastIsIndexer
    }

    /**
     * Expects exactly backquote, one template part and backquote, which the caller has checked by
     * lookahead. The template expression is nested inside STRING_LITERAL_TYPE.
     */
    private fun parseStringTemplateAsTypeLiteral() {
        val literalMarker = builder.mark()
        val expressionMarker = builder.mark()
        builder.advanceLexer() //`
        builder.advanceLexer() //template
        builder.advanceLexer() //`
        expressionMarker.done(BasicJavaScriptStubElementTypes.STRING_TEMPLATE_EXPRESSION)
        literalMarker.done(BasicTypeScriptStubElementTypes.STRING_LITERAL_TYPE)
    }

    /**
     * Consumes parts and '${T}' substitutions up to the closing backquote. Reaching end of input
     * reports the missing backquote, still closes the node and returns whether anything was
     * consumed. Otherwise it returns true even after recovered errors, e.g. for a template with
     * parts 'a', '${T}' and 'b'.
     */
    private fun parseTemplateLiteralType(): Boolean {
        LOG.assertTrue(builder.tokenType === JSTokenTypes.BACKQUOTE)
        var parsedSomething = false
        val templateLiteralType = builder.mark()
        builder.advanceLexer() //`
        // Each pass consumes at least one token (a part, '$', or an unexpected token after an
        // error), so the loop always makes progress.
        while (builder.tokenType !== JSTokenTypes.BACKQUOTE) {
            if (builder.eof()) {
                builder.error(JavaScriptParserBundle.message("javascript.parser.message.missing.back.quote"))
                templateLiteralType.done(BasicTypeScriptStubElementTypes.TEMPLATE_LITERAL_TYPE)
                return parsedSomething
            }
            if (builder.tokenType === JSTokenTypes.STRING_TEMPLATE_PART) {
                builder.advanceLexer()
            }
            else if (builder.tokenType === JSTokenTypes.DOLLAR) {
                builder.advanceLexer()
                if (builder.tokenType === JSTokenTypes.LBRACE) {
                    builder.advanceLexer()
                    if (!parseType()) {
                        builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.type.name"))
                    }
                    JavaScriptParserBase.checkMatches(builder, JSTokenTypes.RBRACE, "javascript.parser.message.expected.rbrace")
                }
            }
            else {
                builder.error(JavaScriptParserBundle.message("javascript.parser.message.missing.back.quote"))
                builder.advanceLexer()
            }
            parsedSomething = true
        }
        // The loop exits only at a backquote, so this match consumes it.
        JavaScriptParserBase.checkMatches(builder, JSTokenTypes.BACKQUOTE, "javascript.parser.message.missing.back.quote")
        templateLiteralType.done(BasicTypeScriptStubElementTypes.TEMPLATE_LITERAL_TYPE)
        return true
    }

    protected open fun allowSingleTemplateLiteralInType(): Boolean {
        return true
    }

    private fun areArrayBracketsFollowing(): Boolean {
        return builder.tokenType === JSTokenTypes.LBRACKET && builder.lookAhead(1) === JSTokenTypes.RBRACKET
    }

    /**
     * Decides among a type predicate 'x is T' or 'asserts x is T', a bare 'asserts x', 'unique
     * symbol', and an ordinary primitive or qualified name.
     */
    private fun parseNamedOrThisType(): Boolean {
        var result = false
        val isAssert = builder.tokenType === JSTokenTypes.ASSERTS_KEYWORD
        // For 'asserts x is T' the 'is' sits two tokens ahead, and for 'x is T' one token ahead.
        val lookAhead = builder.lookAhead(if (isAssert) 2 else 1)
        if (lookAhead === JSTokenTypes.IS_KEYWORD) {
            val predicateMarker = builder.mark()
            if (isAssert) {
                builder.advanceLexer()
            }
            val innerMarker = builder.mark()
            builder.advanceLexer()
            innerMarker.done(JSElementTypes.REFERENCE_EXPRESSION)

            // The current token is 'is'. A line break before it means the text is not a predicate,
            // so the rollback returns to the start and the first token is parsed as a plain type
            // name.
            if (!JavaScriptParserBase.hasLineTerminatorBefore(builder)) {
                result = this.parseTypePredicate(predicateMarker)
            }
            else {
                predicateMarker.rollbackTo()
                result = parseSingleOrPrimitiveType()
            }
        }
        else if (isAssert) {
            val predicateMarker = builder.mark()
            builder.advanceLexer()
            val innerMarker = builder.mark()
            builder.advanceLexer()
            innerMarker.done(JSElementTypes.REFERENCE_EXPRESSION)
            predicateMarker.done(BasicTypeScriptStubElementTypes.TYPE_PREDICATE)
            result = true
        }
        else {
            var isUniqueSymbol = false
            // Requires the text 'unique' followed by an identifier whose text is 'symbol'.
            // Otherwise the rollback leaves 'unique' to be parsed as a type name.
            if (isIdentifierToken(lookAhead) && "unique" == builder.getTokenText()) {
                val mark = builder.mark()
                builder.advanceLexer()
                if ("symbol" != builder.getTokenText()) {
                    mark.rollbackTo()
                }
                else {
                    builder.advanceLexer()
                    mark.done(singleTypeElementType)
                    isUniqueSymbol = true
                }
            }
            result = isUniqueSymbol || parseSingleOrPrimitiveType()
        }
        return result
    }

    /**
     * Parses the name after 'typeof'. For 'this' it builds a this expression, optionally 'this.#x'
     * as a reference, and then the rest of the qualified name, so 'typeof this.#x.y' nests left to
     * right.
     */
    protected open fun parseTypeOfInnerExpression(): Boolean {
        if (builder.tokenType === JSTokenTypes.THIS_KEYWORD) {
            var qualifiedMarker = builder.mark()
            parser.buildTokenElement(JSElementTypes.THIS_EXPRESSION)
            if (builder.tokenType === JSTokenTypes.DOT && builder.lookAhead(1) === JSTokenTypes.PRIVATE_IDENTIFIER) {
                builder.advanceLexer()
                builder.advanceLexer()
                qualifiedMarker.done(JSElementTypes.REFERENCE_EXPRESSION)
                // precede opens a new marker at the same start, so the qualified rest wraps the
                // private reference instead of sitting beside it.
                qualifiedMarker = qualifiedMarker.precede()
            }
            if (!parseQualifiedTypeNameRest(false, qualifiedMarker)) {
                builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.expression"))
                return false
            }
            return true
        }
        else if (!parseQualifiedTypeName()) {
            builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.expression"))
            return false
        }
        return true
    }

    /**
     * The expression parser builds the import call. The outer marker starts before the call, so
     * qualifiers such as 'import("m").A.B' nest around it. A missing qualified rest only reports
     * an error.
     */
    private fun parseImportTypeInner() {
        val expr = builder.mark()
        val call = builder.mark()
        this.parser.getExpressionParser().parseImportCall(call)
        if (!parseQualifiedTypeNameRest(false, expr)) {
            builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.expression"))
        }
    }

    protected fun parseSuffixType(typeMarker: PsiBuilder.Marker): Boolean {
        return parseSuffixType(typeMarker, null)
    }

    /**
     * Loops over '[' groups on the same line: 'T[K]' becomes INDEXED_ACCESS_TYPE and 'T[]' becomes
     * ARRAY_TYPE, each wrapping the previous, so 'T[][K]' nests left to right. With a readonly
     * attribute list, 'readonly string[][]' yields ARRAY_TYPE over 'string[]' inside an outer
     * ARRAY_TYPE that starts at 'readonly'.
     */
    protected open fun parseSuffixType(typeMarker: PsiBuilder.Marker, attributeListMarker: PsiBuilder.Marker?): Boolean {
        var typeMarker = typeMarker
        var result = true
        while (canContinueParsingArray()) {
            builder.advanceLexer()

            // A type inside the brackets means an indexed access. A directly following ']' means
            // an array. Anything else is an error that ends the loop with false.
            if (isStartOfType) {
                parseType()
                if (!(builder.tokenType === JSTokenTypes.RBRACKET)) {
                    builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.rbracket"))
                    result = false
                    break
                }
                else {
                    builder.advanceLexer()
                }
                typeMarker.done(BasicTypeScriptStubElementTypes.INDEXED_ACCESS_TYPE)
            }
            else if (!(builder.tokenType === JSTokenTypes.RBRACKET)) {
                builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.rbracket"))
                result = false
                break
            }
            else {
                builder.advanceLexer()
                // This runs only for the last empty bracket pair. The array node is started before
                // the attribute list, so 'readonly' belongs to the outermost array only.
                if (attributeListMarker != null && !canContinueParsingArray()) {
                    typeMarker.drop()
                    attributeListMarker.precede().done(BasicTypeScriptStubElementTypes.ARRAY_TYPE)
                    return true
                }
                else {
                    typeMarker.done(BasicTypeScriptStubElementTypes.ARRAY_TYPE)
                }
            }

            // The new marker starts where the closed one did, so the next suffix encloses the node
            // just built.
            typeMarker = typeMarker.precede()
        }
        typeMarker.drop()
        return result
    }

    /**
     * A line break before '[' ends the type, so 'T' followed by a new line starting with '[' is
     * not read as an array.
     */
    private fun canContinueParsingArray(): Boolean {
        return builder.tokenType === JSTokenTypes.LBRACKET && !JavaScriptParserBase.hasLineTerminatorBefore(builder)
    }

    /**
     * The literal is validated before its token element is built, and any message is attached
     * after it, so the error sits right after the literal expression inside the literal type node.
     */
    private fun parseSingleTokenLiteralType(literalType: IElementType) {
        val typeMarker = builder.mark()

        val errorMessage = parser.getExpressionParser().validateLiteral()
        parser.buildTokenElement(BasicJavaScriptStubElementTypes.LITERAL_EXPRESSION)
        if (errorMessage != null) {
            builder.error(errorMessage)
        }
        typeMarker.done(literalType)
    }

    /**
     * Primitive keywords such as void or never become SINGLE_TYPE over one token without
     * qualified-name parsing. Other tokens go to parserSingleType.
     */
    private fun parseSingleOrPrimitiveType(): Boolean {
        if (NON_REFERENCE_PRIMITIVE_TYPES.contains(builder.tokenType)) {
            val marker = builder.mark()

            builder.advanceLexer()
            marker.done(singleTypeElementType)

            return true
        }

        return parserSingleType()
    }

    /**
     * The node is closed even when parsing the qualified name fails; the result carries the
     * failure.
     */
    protected fun parserSingleType(): Boolean {
        val marker = builder.mark()

        val result = parseQualifiedTypeName()
        marker.done(singleTypeElementType)

        return result
    }

    /**
     * Called with the builder at 'is' and the marker placed before the subject, including
     * 'asserts' when present. It consumes 'is', parses the asserted type and closes
     * TYPE_PREDICATE.
     */
    private fun parseTypePredicate(marker: PsiBuilder.Marker): Boolean {
        builder.advanceLexer()
        val result = parseType()
        marker.done(BasicTypeScriptStubElementTypes.TYPE_PREDICATE)
        return result
    }

    protected open val isFunctionTypeExpected: Boolean
        get() = this.isFunctionTypeExpected(0)

    /**
     * Lookahead from a '(' found at startIndex. '()', '(...', an end of input right after '(',
     * '(a,', '(a:', '(a?' and '(a) =>' all mean a function type, and a destructuring start asks
     * the arrow detector. '(string)' gives false because ')' is not followed by '=>', so it stays
     * parenthesized.
     */
    private fun isFunctionTypeExpected(startIndex: Int): Boolean {
        val elementTypeAfterLPar = builder.lookAhead(startIndex + 1)

        // A missing token after '(' counts as a function type, so unfinished input is parsed as a
        // parameter list.
        if (elementTypeAfterLPar == null || elementTypeAfterLPar === JSTokenTypes.RPAR) return true
        if (elementTypeAfterLPar === JSTokenTypes.DOT_DOT_DOT) return true

        // Destructuring such as '({a}) =>' cannot be settled by two tokens, so the arrow detector
        // scans further ahead.
        if (FunctionParser.willParseDestructuringAssignment(elementTypeAfterLPar)) {
            if (JSArrowFunctionDetector.isArrowFunctionType(builder, this.parser.getFunctionParser() as FunctionParser)) {
                return true
            }
        }

        if (elementTypeAfterLPar !== JSTokenTypes.THIS_KEYWORD && !isIdentifierToken(elementTypeAfterLPar)) return false

        val elementTypeAfterIdentifier = builder.lookAhead(startIndex + 2)

        if (isDefinitelyFunctionToken(elementTypeAfterIdentifier)) return true

        // A single name in parentheses is a parameter only if '=>' follows. '(x) => void' is a
        // function type, while '(T)[]' is not.
        if (elementTypeAfterIdentifier === JSTokenTypes.RPAR) {
            val elementTypeAfterRPar = builder.lookAhead(startIndex + 3)
            if (elementTypeAfterRPar === JSTokenTypes.EQGT) return true
        }

        return false
    }

    /**
     * Tokens that cannot follow a type name in parentheses but can follow a parameter name.
     */
    protected open fun isDefinitelyFunctionToken(elementTypeAfterIdentifier: IElementType?): Boolean {
        return elementTypeAfterIdentifier === JSTokenTypes.COMMA
               || elementTypeAfterIdentifier === JSTokenTypes.COLON
               || elementTypeAfterIdentifier === JSTokenTypes.QUEST
    }

    /**
     * Builds FUNCTION_TYPE from an optional 'abstract' attribute list, an optional 'new', the
     * parameter list passed to the function parser (starting at '(' or '<') and the arrow return
     * type.
     */
    private fun parseFunctionType(): Boolean {
        val marker = builder.mark()
        if (builder.tokenType === JSTokenTypes.ABSTRACT_KEYWORD) {
            val attributeList = builder.mark()
            builder.advanceLexer()
            attributeList.done(BasicJavaScriptStubElementTypes.ATTRIBUTE_LIST)
        }
        if (builder.tokenType === JSTokenTypes.NEW_KEYWORD) {
            builder.advanceLexer()
        }
        var result = parseFunctionParameterList()
        result = parseFunctionReturnType(marker, result)
        return result
    }

    private fun isAbstractNew(type: IElementType?): Boolean {
        return type === JSTokenTypes.ABSTRACT_KEYWORD && builder.lookAhead(1) === JSTokenTypes.NEW_KEYWORD
    }

    /**
     * Kotlin's 'and' evaluates both sides, so the return type is still parsed after a missing
     * '=>'. It is parsed with conditionals allowed, and the node is closed in every case.
     */
    protected open fun parseFunctionReturnType(marker: PsiBuilder.Marker, result: Boolean): Boolean {
        var result1 = result
        result1 =
            result1 and JavaScriptParserBase.checkMatches(builder, JSTokenTypes.EQGT, "javascript.parser.message.expected.eqgt")
        result1 = result1 and this.parseTypeWithConditionalTypeAllowed(true)
        marker.done(BasicTypeScriptStubElementTypes.FUNCTION_TYPE)
        return result1
    }

    private fun parseTupleType(): Boolean {
        val marker = builder.mark()
        val result = doParseTupleType()
        marker.done(tupleTypeElementType)
        return result
    }

    protected open val tupleTypeElementType: IElementType
        get() = BasicTypeScriptStubElementTypes.TUPLE_TYPE

    /**
     * Expects '['. Empty slots such as '[A,,B]' report a missing type name and skip the extra
     * commas, and a trailing comma as in '[A,]' is accepted. The closing ']' is always required;
     * without it the result is false.
     */
    protected open fun doParseTupleType(): Boolean {
        var result = true
        assert(builder.tokenType === JSTokenTypes.LBRACKET)

        builder.advanceLexer()
        var commaExpected = false
        while (!(builder.tokenType === JSTokenTypes.RBRACKET) && !builder.eof()) {
            if (commaExpected) {
                if (!JavaScriptParserBase.checkMatches(builder,
                                                       JSTokenTypes.COMMA,
                                                       "javascript.parser.message.expected.tuple.comma.or.rbracket")
                ) {
                    result = false
                    break
                }
            }

            // After the separating comma has been matched, another comma means an empty element.
            // Every extra comma is consumed here, which keeps the loop moving.
            if (builder.tokenType === JSTokenTypes.COMMA) {
                builder.error(typeNameExpectedMessage)
                while (builder.tokenType === JSTokenTypes.COMMA) {
                    builder.advanceLexer()
                }
            }

            // Lets a trailing comma or the comma-skipping step end directly at ']'.
            if (builder.tokenType === JSTokenTypes.RBRACKET) break
            if (!parseTupleTypeMember()) {
                result = false
                break
            }

            commaExpected = true
        }
        if (!JavaScriptParserBase.checkMatches(builder, JSTokenTypes.RBRACKET, "javascript.parser.message.expected.rbracket")) {
            result = false
        }
        return result
    }

    /**
     * Member forms are 'T', 'T?', '...T', 'name: T', 'name?: T' and '...name: T'. A failed type
     * drops the member marker and returns false, which stops the tuple loop.
     */
    private fun parseTupleTypeMember(): Boolean {
        val element = builder.mark()
        val isSpread = builder.tokenType === JSTokenTypes.DOT_DOT_DOT
        if (isSpread) {
            builder.advanceLexer()
        }
        if (isTupleElementName) {
            builder.advanceLexer()
            if (builder.tokenType === JSTokenTypes.QUEST) {
                builder.advanceLexer()
            }

            assert(builder.tokenType === JSTokenTypes.COLON)
            builder.advanceLexer()
            if (!parseType()) {
                element.drop()
                return false
            }
        }
        else {
            if (!parseType()) {
                element.drop()
                return false
            }

            // A '?' after a spread type without a name is not consumed, and the tuple loop then
            // reports a missing comma.
            if (!isSpread && builder.tokenType === JSTokenTypes.QUEST) {
                builder.advanceLexer()
            }
        }

        element.done(BasicTypeScriptStubElementTypes.TUPLE_MEMBER_ELEMENT)
        return true
    }

    /**
     * A name counts as a label only when a ':' or '?:' follows. This is what makes the COLON
     * assertion in parseTupleTypeMember hold.
     */
    private val isTupleElementName: Boolean
        get() {
            return JSKeywordSets.IDENTIFIER_NAMES.contains(builder.tokenType) && this.isStartOfType && this.isNextTokenColonOrQuestionColon
        }

    /**
     * Two tokens ahead are checked so that both the required label 'a:' and the optional label
     * 'a?:' are recognised.
     */
    private val isNextTokenColonOrQuestionColon: Boolean
        get() {
            val type = builder.lookAhead(1)
            return type === JSTokenTypes.COLON
                   || type === JSTokenTypes.QUEST && builder.lookAhead(2) === JSTokenTypes.COLON
        }

    open fun parseObjectType(): Boolean {
        if (builder.tokenType !== JSTokenTypes.LBRACE) {
            builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.lbrace"))
            return false
        }
        return parseObjectType(JSTokenTypes.RBRACE, "javascript.parser.message.missing.rbrace")
    }

    /**
     * MAPPED_TYPE is closed even when the inner parse fails partway.
     */
    fun parseMappedType(): Boolean {
        val mark = builder.mark()
        val result = parseMappedTypeNoMarker()
        mark.done(BasicTypeScriptStubElementTypes.MAPPED_TYPE)
        return result
    }

    /**
     * Recognises '{ [K in' after optional modifiers. For '{ -readonly [K in T]: X }' the sign
     * moves the index to 2 and 'readonly' to 3; lookahead 3 is '[', 4 is 'K' and 5 is 'in', so the
     * result is true. A sign without 'readonly' shifts the index by one.
     */
    protected val isStartOfMappedType: Boolean
        get() {
            var startCheckIndex = 1
            var type = builder.lookAhead(1)
            if (type === JSTokenTypes.PLUS || type === JSTokenTypes.MINUS) {
                type = builder.lookAhead(2)
                ++startCheckIndex
            }
            if (type === JSTokenTypes.READONLY_KEYWORD) {
                ++startCheckIndex
            }
            val nextToken = builder.lookAhead(startCheckIndex) ?: return false
            if (nextToken !== JSTokenTypes.LBRACKET) {
                return false
            }
            val afterNext = builder.lookAhead(startCheckIndex + 1)
            if (!isIdentifierToken(afterNext)) {
                return false
            }
            return builder.lookAhead(startCheckIndex + 2) === JSTokenTypes.IN_KEYWORD
        }

    /**
     * Parses '{', modifiers, '[K in T as U]', modifiers, an optional ': T', a semicolon and '}'.
     * Each missing required token reports an error through checkMatches and returns false
     * immediately.
     */
    protected fun parseMappedTypeNoMarker(): Boolean {
        if (!JavaScriptParserBase.checkMatches(builder, JSTokenTypes.LBRACE, "javascript.parser.message.expected.lbrace")) {
            return false
        }
        var mustHaveReadonly = false
        var tokenType = builder.tokenType
        if (tokenType === JSTokenTypes.PLUS || tokenType === JSTokenTypes.MINUS) {
            builder.advanceLexer()
            mustHaveReadonly = true
        }
        if (!mustHaveReadonly && builder.tokenType === JSTokenTypes.READONLY_KEYWORD) {
            builder.advanceLexer()
        }
        // A '+' or '-' makes 'readonly' mandatory, so '{ +[K in T]: X }' fails here.
        if (mustHaveReadonly) {
            if (!JavaScriptParserBase.checkMatches(
                    builder,
                    JSTokenTypes.READONLY_KEYWORD,
                    "javascript.parser.message.expected.readonly"
                )
            ) {
                return false
            }
        }
        if (!JavaScriptParserBase.checkMatches(
                builder,
                JSTokenTypes.LBRACKET,
                "javascript.parser.message.expected.lbracket"
            )
        ) {
            return false
        }
        if (!parseMappedTypeParameter()) {
            return false
        }
        if (!JavaScriptParserBase.checkMatches(
                builder,
                JSTokenTypes.RBRACKET,
                "javascript.parser.message.expected.rbracket"
            )
        ) {
            return false
        }
        var mustHaveQuestion = false
        tokenType = builder.tokenType
        if (tokenType === JSTokenTypes.PLUS || tokenType === JSTokenTypes.MINUS) {
            builder.advanceLexer()
            mustHaveQuestion = true
        }
        if (!mustHaveQuestion && builder.tokenType === JSTokenTypes.QUEST) {
            builder.advanceLexer()
        }
        // In the same way, '+' or '-' after the brackets must be followed by '?'.
        if (mustHaveQuestion) {
            if (!JavaScriptParserBase.checkMatches(
                    builder,
                    JSTokenTypes.QUEST,
                    "javascript.parser.message.expected.question"
                )
            ) {
                return false
            }
        }
        // The value type is optional, so '{ [K in T] }' parses. The semicolon is checked before
        // the closing brace.
        tryParseType()
        parser.getStatementParser().forceCheckForSemicolon()
        return JavaScriptParserBase.checkMatches(builder, JSTokenTypes.RBRACE, "javascript.parser.message.expected.rbrace")
    }

    /**
     * Requires a name and 'in' and otherwise drops the marker. The constraint and the optional
     * 'as' remapping type are both parsed, the 'and' evaluating both, and MAPPED_TYPE_PARAMETER is
     * closed around them.
     */
    protected fun parseMappedTypeParameter(): Boolean {
        val parameter = builder.mark()
        if (!isIdentifierToken(builder.tokenType)) {
            parameter.drop()
            return false
        }
        builder.advanceLexer()
        if (!JavaScriptParserBase.checkMatches(
                builder,
                JSTokenTypes.IN_KEYWORD,
                "javascript.parser.message.expected.in"
            )
        ) {
            parameter.drop()
            return false
        }
        var result = parseType()
        // 'as' introduces the key-remapping clause of 'K in T as U'.
        if (builder.tokenType === JSTokenTypes.AS_KEYWORD) {
            builder.advanceLexer()
            result = result and parseType()
        }
        parameter.done(BasicTypeScriptStubElementTypes.MAPPED_TYPE_PARAMETER)
        return result
    }

    /**
     * The closing token is a parameter so callers can reuse this for other brace pairs. End of
     * input, or a new opening token where a member should start, reports the missing close, closes
     * OBJECT_TYPE and returns false.
     */
    protected fun parseObjectType(rBraceType: IElementType, @PropertyKey(resourceBundle = "messages.JavaScriptParserBundle") missingRBraceMessageKey: String): Boolean {
        val marker = builder.mark()
        val lBraceType = builder.tokenType
        builder.advanceLexer()

        while (!(builder.tokenType === rBraceType)) {
            // A nested opening token at member position is taken as a sign that the close was
            // never written, which stops the member loop.
            if (builder.eof() || builder.tokenType === lBraceType) {
                builder.error(JavaScriptParserBundle.message(missingRBraceMessageKey))
                marker.done(BasicTypeScriptStubElementTypes.OBJECT_TYPE)
                return false
            }

            parseTypeMember()
        }

        builder.advanceLexer()
        marker.done(BasicTypeScriptStubElementTypes.OBJECT_TYPE)
        return true
    }

    /**
     * The member marker is opened before the modifiers so 'readonly' ends up inside the member.
     * The predicate accepts 'readonly' as a modifier only when something other than ',', ';', '?',
     * ':' or '(' follows on the same line, so 'readonly: T' is a property named readonly.
     */
    protected open fun parseTypeMember(): Boolean {
        val typeMember = builder.mark()
        parser.parseModifiers(TYPE_MEMBER_MODIFIERS, true, AFTER_TYPE_MEMBER_MODIFIERS_PREDICATE)
        return parseTypeMember(typeMember)
    }

    /**
     * Dispatches on the first token: call or construct signatures starting with '(', '<', 'new ('
     * or 'new <'; get and set accessors followed by a property name; plain property or method
     * names; '[' as an index signature or a computed name; a missing name before ':' or '?'; and
     * anything else as an error. Each case ends with the separator check.
     */
    protected fun parseTypeMember(typeMember: PsiBuilder.Marker): Boolean {
        var result = false
        val firstToken = builder.tokenType
        if (isFunctionHeaderStart(firstToken) ||
            firstToken === JSTokenTypes.NEW_KEYWORD && isFunctionHeaderStart(
                builder.lookAhead(1)
            )
        ) {
            result = this.parseFunctionHeaderNoMarker(typeMember, BasicJavaScriptStubElementTypes.CALL_SIGNATURE)
        }
        else if ((firstToken === JSTokenTypes.GET_KEYWORD || firstToken === JSTokenTypes.SET_KEYWORD) && JSKeywordSets.PROPERTY_NAMES.contains(
                builder.lookAhead(1)
            )
        ) {
            // 'get' or 'set' becomes an attribute list and the next token is taken as the name, so
            // 'get x(): T' is an accessor signature while 'get: T' is a property named get.
            val attributeList = builder.mark()
            builder.advanceLexer()
            attributeList.done(BasicJavaScriptStubElementTypes.ATTRIBUTE_LIST)
            (parser as ES6Parser).expressionParser.advancePropertyName(builder.tokenType)
            result = this.parseInterfaceSimplePropertyOrFunction(typeMember)
        }
        else if (JSKeywordSets.PROPERTY_NAMES.contains(firstToken)) {
            (parser as ES6Parser).expressionParser.advancePropertyName(firstToken)
            result = this.parseInterfaceSimplePropertyOrFunction(typeMember)
        }
        else if (firstToken === JSTokenTypes.LBRACKET) {
            // '[key: string]' is an index signature. Other brackets, such as '[Symbol.iterator]',
            // are computed property names.
            if (isIndexSignatureProperty) {
                result = this.parseIndexSignatureNoMarker(typeMember, false)
            }
            else {
                this.parseTypeMemberPropertyName()
                result = this.parseInterfaceSimplePropertyOrFunction(typeMember)
            }
        }
        else if (firstToken === JSTokenTypes.COLON || firstToken === JSTokenTypes.QUEST) {
            // The name is missing, but the rest is still parsed as a property so its type keeps
            // its nodes. The result stays false.
            builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.type.member"))
            this.parseInterfaceSimplePropertyOrFunction(typeMember)
            result = false
        }
        else {
            // One token is skipped and the marker dropped, so the object loop in parseObjectType
            // always makes progress on garbage.
            builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.type.member"))
            builder.advanceLexer()
            typeMember.drop()
            result = false
        }
        this.forceCheckForSemicolonOrComma()
        return result
    }

    protected open fun parseTypeMemberPropertyName() {
        (this.parser as ES6Parser).getExpressionParser().parsePropertyName()
    }

    protected fun isFunctionHeaderStart(token: IElementType?): Boolean {
        return token === JSTokenTypes.LPAR || token === JSTokenTypes.LT
    }

    /**
     * Accepts ';' or ',' between members. Without either, a line break is enough, and an error is
     * reported only when the next member starts on the same line.
     */
    protected fun forceCheckForSemicolonOrComma() {
        val checkForSemicolon = (parser as ES6Parser).getStatementParser().checkForSemicolon()
        if (!checkForSemicolon) {
            val checkForComma = this.checkForComma()
            if (!checkForComma) {
                if (!JavaScriptParserBase.hasLineTerminatorBefore(builder)) {
                    builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.newline.or.semicolon"))
                }
            }
        }
    }

    private fun checkForComma(): Boolean {
        val tokenType = builder.tokenType
        if (tokenType === JSTokenTypes.COMMA) {
            builder.advanceLexer()
            return true
        }
        return false
    }

    /**
     * Called after the member name. An optional '?' is consumed, then '(' or '<' makes a method
     * signature and anything else makes a property signature with an optional type. The edge
     * binders attach a preceding doc comment to the property node. It always returns true.
     */
    fun parseInterfaceSimplePropertyOrFunction(typeMember: PsiBuilder.Marker): Boolean {
        if (builder.tokenType === JSTokenTypes.QUEST) { // optional member
            builder.advanceLexer()
        }

        if (isFunctionHeaderStart(builder.tokenType)) {
            this.parseFunctionHeaderNoMarker(typeMember, this.functionSignatureElementType)
        }
        else {
            if (builder.tokenType === JSTokenTypes.COLON) {
                this.tryParseObjectMemberType()
            }

            // The property node is closed even without a type annotation, so '{ a; b }' produces
            // two property signatures.
            typeMember.done(propertySignatureElementType)
            typeMember.setCustomEdgeTokenBinders(
                JavaScriptParserBase.INCLUDE_DOC_COMMENT_AT_LEFT, WhitespacesBinders.DEFAULT_RIGHT_BINDER
            )
        }
        return true
    }

    protected open val propertySignatureElementType: IElementType
        get() = BasicTypeScriptStubElementTypes.PROPERTY_SIGNATURE

    protected open fun tryParseObjectMemberType(): Boolean {
        return tryParseType()
    }

    protected open val functionSignatureElementType: IElementType
        get() = BasicJavaScriptStubElementTypes.FUNCTION_SIGNATURE

    /**
     * True only for '[' followed by an identifier and ':'. '[K in T]' and '[expr]' therefore go
     * down the computed-name path.
     */
    open val isIndexSignatureProperty: Boolean
        get() {
            val firstToken = builder.tokenType
            if (firstToken != JSTokenTypes.LBRACKET) {
                return false
            }
            val secondToken = builder.lookAhead(1)
            if (!isIdentifierToken(secondToken)) {
                return false
            }
            val thirdToken = builder.lookAhead(2)
            return thirdToken === JSTokenTypes.COLON
        }

    /**
     * A leading 'new' makes a construct signature. The assertion holds because every caller has
     * checked '(' or '<' first.
     */
    private fun parseFunctionHeaderNoMarker(marker: PsiBuilder.Marker, elementType: IElementType): Boolean {
        if (builder.tokenType === JSTokenTypes.NEW_KEYWORD) {
            builder.advanceLexer()
        }
        val functionHeaderStart = isFunctionHeaderStart(builder.tokenType)
        assert(functionHeaderStart)

        var result = this.parseFunctionParameterList()
        // The return type is tried only when ':' follows, so a signature without an annotation
        // counts as success.
        result = result and (builder.tokenType !== JSTokenTypes.COLON || tryParseType())

        marker.done(elementType)
        marker.setCustomEdgeTokenBinders(
            JavaScriptParserBase.INCLUDE_DOC_COMMENT_AT_LEFT, WhitespacesBinders.DEFAULT_RIGHT_BINDER
        )
        return result
    }

    /**
     * Success means the function parser reported no errors in the list. The list itself is
     * consumed either way.
     */
    protected open fun parseFunctionParameterList(): Boolean {
        return !(this.parser as ES6Parser).getFunctionParser().parseParameterList(false).hasErrors
    }

    /**
     * Delegates with requireVarName true, so 'name: T' inside the brackets must start with an
     * identifier.
     */
    open fun parseIndexSignatureNoMarker(marker: PsiBuilder.Marker, checkSemicolon: Boolean): Boolean {
        return Companion.parseIndexSignatureNoMarker(marker, builder, this.parser, checkSemicolon, true)
    }

    protected val isStartOfType: Boolean
        get() {
            return this.isStartOfType(builder.tokenType, 0)
        }

    /**
     * Conservative lookahead used to tell whether a type follows, e.g. inside 'T[...]' or a tuple
     * label. A null token gives false. '|' and '&' count as starts because leading separators are
     * allowed, and identifiers at the end cover contextual keywords used as names.
     */
    protected fun isStartOfType(type: IElementType?, startIndex: Int): Boolean {
        if (type == null) return false
        if ((NON_REFERENCE_PRIMITIVE_TYPES.contains(type)
            || JSKeywordSets.PRIMITIVE_TYPES.contains(type)
            || JSTokenTypes.IMPORT_KEYWORD == type
            || JSTokenTypes.THIS_KEYWORD == type
            || JSTokenTypes.TYPEOF_KEYWORD == type // typeof in type :)
            || JSTokenTypes.NEW_KEYWORD == type
            || JSTokenTypes.STRING_LITERAL == type
            || JSTokenTypes.NUMERIC_LITERAL == type
            || JSTokenTypes.TRUE_KEYWORD == type
            || JSTokenTypes.FALSE_KEYWORD == type
            || JSTokenTypes.LBRACE == type
            || JSTokenTypes.LBRACKET == type
            || JSTokenTypes.LT == type
            || JSTokenTypes.OR == type
            || JSTokenTypes.AND == type
            || JSTokenTypes.BACKQUOTE == type)
        ) return true
        // '-' starts a type only before a number, as in the literal type '-1'.
        if (JSTokenTypes.MINUS == type && builder.lookAhead(startIndex + 1) === JSTokenTypes.NUMERIC_LITERAL) return true
        // '(' starts a type when it opens a function type, when it is '()', or when the token
        // after it starts a type, checked recursively. '((string))' reaches 'string' after two
        // steps and gives true.
        if (type === JSTokenTypes.LPAR) {
            if (this.isFunctionTypeExpected(startIndex)) return true
            val lookAheadElement = builder.lookAhead(startIndex + 1)
            return if (lookAheadElement === JSTokenTypes.RPAR) true else this.isStartOfType(lookAheadElement, startIndex + 1)
        }
        return isIdentifierToken(type) // this and refs + contextual keywords as simple names
    }

    /**
     * No '<' means there is no list, and that counts as success. Parameters are comma-separated
     * and a trailing comma is allowed. A missing comma drops the list marker and returns false at
     * once, leaving the tokens consumed so far outside any list node.
     */
    override fun tryParseTypeParameterList(): Boolean {
        var result = true
        if (builder.tokenType === JSTokenTypes.LT) {
            val typeParameterList = builder.mark()

            builder.advanceLexer()
            var first = true
            while (!(builder.tokenType === JSTokenTypes.GT) && !builder.eof()) {
                if (!first) {
                    if (!JavaScriptParserBase.checkMatches(builder,
                                                           JSTokenTypes.COMMA,
                                                           "javascript.parser.message.expected.comma")
                    ) {
                        typeParameterList.drop()
                        return false
                    }
                }

                // Lets '<T,>' end on the trailing comma without parsing another parameter.
                if (!first && builder.tokenType === JSTokenTypes.GT) break

                val typeParameterParsed = parseTypeParameter()
                result = result and typeParameterParsed
                // A failed parameter skips one token so the loop cannot stall on the same token.
                if (!typeParameterParsed) {
                    builder.advanceLexer()
                }

                first = false
            }

            // The loop ends at '>' or end of input, and this consumes the '>'.
            builder.advanceLexer()
            typeParameterList.done(BasicTypeScriptStubElementTypes.TYPE_PARAMETER_LIST)
        }

        return result
    }

    /**
     * The modifier parser for type parameters is given this predicate, which holds only while the
     * current token is an identifier, as for the name 'T' in '<const T>'.
     */
    private val AFTER_TYPE_PARAMETER_MODIFIERS_PREDICATE: Predicate<PsiBuilder> = Predicate { builder ->
        isIdentifierToken(builder.tokenType)
    }

    /**
     * Parses optional modifiers, the name, an optional 'extends' constraint and an optional '=
     * default'. The name token is consumed without a further check, and the node is always closed
     * once parsing starts. Any other start token reports a missing identifier and returns false
     * without consuming.
     */
    open fun parseTypeParameter(): Boolean {
        if (isIdentifierToken(builder.tokenType) || JSTokenTypes.TYPE_PARAMETER_MODIFIERS.contains(builder.tokenType)) {
            val typeParameter = builder.mark()

            // const, in and out may appear in any order, as the unordered structure allows.
            if (JSTokenTypes.TYPE_PARAMETER_MODIFIERS.contains(builder.tokenType)) {
                parser.parseModifiers(
                    TYPE_PARAMETER_MODIFIERS_STRUCTURE, true, AFTER_TYPE_PARAMETER_MODIFIERS_PREDICATE
                )
            }

            builder.advanceLexer()

            if (builder.tokenType === JSTokenTypes.EXTENDS_KEYWORD) {
                builder.advanceLexer()

                val constraint = builder.mark()
                parseType()
                constraint.done(BasicTypeScriptStubElementTypes.TYPE_PARAMETER_CONSTRAINT)
            }

            if (builder.tokenType === JSTokenTypes.EQ) {
                builder.advanceLexer()
                val defaultType = builder.mark()
                parseType()
                defaultType.done(BasicTypeScriptStubElementTypes.TYPE_PARAMETER_DEFAULT)
            }

            typeParameter.done(BasicTypeScriptStubElementTypes.TYPE_PARAMETER)
            return true
        }

        builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.identifier"))
        return false
    }

    /**
     * Tells 'f<T>(x)' apart from comparisons like 'a < b > c'. The list is parsed speculatively
     * with rollback and kept only when the token after it fits. 'a<b>(c)' keeps the arguments
     * because '(' follows; in 'a < b > c' the identifier after '>' forces a rollback, leaving '<'
     * to the expression parser.
     */
    fun parseOptionalTypeArgumentListInExpression(): Boolean {
        if (builder.tokenType === JSTokenTypes.LT) {
            val typeArgs = builder.mark()

            if (tryParseTypeArgumentList(true, false, true)) {
                val tokenType = builder.tokenType
                // Even a successful parse is rolled back when the next token would continue an
                // expression in a way type arguments do not allow.
                if (isAcceptableTokenTypeAfterTypeArguments(tokenType)) {
                    typeArgs.drop()
                    return true
                }
            }
            typeArgs.rollbackTo()
        }

        return false
    }

    /**
     * Returns true for end of input, '(', a template part, a line break, '??', '||', '&&', binary
     * operators and tokens such as ')', ';', ',' or '.'. Returns false for '<', '>', '+', '-', for
     * tokens that start an operand (literals, identifiers, '[', '{', function, class, new, import
     * calls) and for prefix operators.
     */
    protected fun isAcceptableTokenTypeAfterTypeArguments(tokenType: IElementType?): Boolean {
        if (tokenType != null && tokenType !== JSTokenTypes.LPAR && tokenType !== JSTokenTypes.STRING_TEMPLATE_PART) {
            // Checked before the line-break rule, so these four tokens reject type arguments even
            // on a new line.
            if (tokenType === JSTokenTypes.LT || tokenType === JSTokenTypes.GT || tokenType === JSTokenTypes.PLUS || tokenType === JSTokenTypes.MINUS) {
                return false
            }
            else if (JavaScriptParserBase.hasLineTerminatorBefore(builder)) {
                // A line break after '>' ends the statement, so the type arguments are accepted
                // whatever the next line starts with.
                return true
            }
            else if (tokenType !== JSTokenTypes.QUEST_QUEST && tokenType !== JSTokenTypes.OROR && tokenType !== JSTokenTypes.ANDAND) {
                // After type arguments an expression can continue with a binary operator, as in
                // 'f<T> || g', so these keep the arguments.
                if (tokenType === JSTokenTypes.OR || tokenType === JSTokenTypes.XOR || tokenType === JSTokenTypes.AND || tokenType === JSTokenTypes.EQEQ || tokenType === JSTokenTypes.NE || tokenType === JSTokenTypes.EQEQEQ || tokenType === JSTokenTypes.NEQEQ || tokenType === JSTokenTypes.LE || tokenType === JSTokenTypes.GE || tokenType === JSTokenTypes.INSTANCEOF_KEYWORD || tokenType === JSTokenTypes.IN_KEYWORD || tokenType === JSTokenTypes.AS_KEYWORD || tokenType === JSTokenTypes.SATISFIES_KEYWORD || tokenType === JSTokenTypes.LTLT || tokenType === JSTokenTypes.GTGT || tokenType === JSTokenTypes.GTGTGT || tokenType === JSTokenTypes.MULT || tokenType === JSTokenTypes.DIV || tokenType === JSTokenTypes.PERC || tokenType === JSTokenTypes.MULTMULT) {
                    return true
                }
                else if (tokenType !== JSTokenTypes.SUPER_KEYWORD && tokenType !== JSTokenTypes.NULL_KEYWORD && tokenType !== JSTokenTypes.TRUE_KEYWORD && tokenType !== JSTokenTypes.FALSE_KEYWORD && tokenType !== JSTokenTypes.NUMERIC_LITERAL && tokenType !== JSTokenTypes.STRING_LITERAL && tokenType !== JSTokenTypes.STRING_LITERAL_PART && tokenType !== JSTokenTypes.LBRACKET && tokenType !== JSTokenTypes.LBRACE && tokenType !== JSTokenTypes.FUNCTION_KEYWORD && tokenType !== JSTokenTypes.CLASS_KEYWORD && tokenType !== JSTokenTypes.NEW_KEYWORD && tokenType !== JSTokenTypes.DIVEQ && tokenType !== JSTokenTypes.IDENTIFIER && (tokenType !== JSTokenTypes.IMPORT_KEYWORD || builder.lookAhead(
                        1
                    ) !== JSTokenTypes.LPAR && builder.lookAhead(1) !== JSTokenTypes.LT && builder.lookAhead(
                        1
                    ) !== JSTokenTypes.DOT)) {
                    // Unary prefix operators and private names would need an operand in front of
                    // them to be valid here, so the arguments are rejected.
                    if (tokenType === JSTokenTypes.TILDE || tokenType === JSTokenTypes.EXCL || tokenType === JSTokenTypes.DELETE_KEYWORD || tokenType === JSTokenTypes.TYPEOF_KEYWORD || tokenType === JSTokenTypes.VOID_KEYWORD || tokenType === JSTokenTypes.PLUSPLUS || tokenType === JSTokenTypes.MINUSMINUS || tokenType === JSTokenTypes.AWAIT_KEYWORD || tokenType === JSTokenTypes.YIELD_KEYWORD || tokenType === JSTokenTypes.PRIVATE_IDENTIFIER) {
                        return false
                    }
                    else {
                        return true
                    }
                }
                else {
                    // Reached for tokens that start an operand or an import call, import followed
                    // by '(', '<' or '.'.
                    return false
                }
            }
            else {
                return true
            }
        }
        else {
            return true
        }
    }

    /**
     * revert makes every failure roll the whole list back; otherwise the list is closed with
     * errors. allowNewLine permits a line break before '<'. isExpression adjusts '>' handling for
     * expression context. With no matching '<' nothing is consumed and true is returned.
     */
    override fun tryParseTypeArgumentList(revert: Boolean, allowNewLine: Boolean, isExpression: Boolean): Boolean {
        var result = true
        if (builder.tokenType === JSTokenTypes.LT &&
            (allowNewLine || !JavaScriptParserBase.hasLineTerminatorBefore(builder))
        ) {
            val typeArgumentList = builder.mark()

            builder.advanceLexer()
            var first = true
            while (builder.tokenType !== JSTokenTypes.GT && !builder.eof()) {
                if (!first) {
                    if (!JavaScriptParserBase.checkMatches(builder,
                                                           JSTokenTypes.COMMA,
                                                           "javascript.parser.message.expected.comma")
                    ) {
                        if (revert) {
                            typeArgumentList.rollbackTo()
                        }
                        else {
                            typeArgumentList.drop()
                        }
                        return false
                    }

                    // A trailing comma before '>' is reported unless a subclass allows it, and the
                    // loop ends there.
                    if (builder.tokenType === JSTokenTypes.GT) {
                        if (!allowTypeArgumentsTrailingComma()) {
                            builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.type"))
                        }
                        break
                    }
                }

                // An empty slot: the extra comma is not consumed here, and the next pass matches
                // it as the separator. '<A,,B>' therefore reports one missing type and still
                // parses B.
                if (builder.tokenType === JSTokenTypes.COMMA) {
                    if (first) {
                        first = false
                    }

                    builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.type"))
                    continue
                }

                result = result and this.parseTypeInGenericArgument()
                // 'result and' keeps false once any argument fails. With revert, the first failing
                // argument rolls back the whole list.
                if (!result && revert) {
                    typeArgumentList.rollbackTo()
                    return false
                }

                first = false
            }

            if (isExpression) {
                ES6ExpressionParser.collapseGtAndGetPriority(true, builder)
            }
            // A missing '>' rolls back when revert is set; otherwise the error is reported and
            // TYPE_ARGUMENT_LIST is still closed.
            if (builder.tokenType !== JSTokenTypes.GT) {
                if (revert) {
                    typeArgumentList.rollbackTo()
                    return false
                }
                builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.gt"))
            }
            else {
                builder.advanceLexer()
            }

            typeArgumentList.done(BasicTypeScriptStubElementTypes.TYPE_ARGUMENT_LIST)
        }

        return result
    }

    protected open fun allowTypeArgumentsTrailingComma(): Boolean {
        return false
    }

    /**
     * 'Name = T' inside an argument list wraps the type in NAMED_GENERIC_ARG. Without the '='
     * lookahead the argument is a plain type.
     */
    fun parseTypeInGenericArgument(): Boolean {
        var outer: PsiBuilder.Marker? = null
        if (isIdentifierToken(builder.tokenType) && builder.lookAhead(1) === JSTokenTypes.EQ) {
            outer = builder.mark()
            builder.advanceLexer()
            builder.advanceLexer()
        }

        val result = parseType()
        if (outer != null) {
            outer.done(BasicTypeScriptStubElementTypes.NAMED_GENERIC_ARG)
        }

        return result
    }

    /**
     * Parses the '= T' part of a type alias. A missing '=' reports an error and returns false
     * without consuming.
     */
    override fun parseTypeAliasType(): Boolean {
        if (builder.tokenType !== JSTokenTypes.EQ) {
            builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.equal"))
            return false
        }
        builder.advanceLexer()
        return this.parseType()
    }

    protected open val singleTypeElementType: IElementType
        get() = BasicTypeScriptStubElementTypes.SINGLE_TYPE

    override fun getTypeNameExpectedMessage(): String {
        return JavaScriptParserBundle.message("javascript.parser.message.expected.typename")
    }

    companion object {
        protected val LOG: Logger = Logger.getInstance(TypeScriptPsiTypeParser::class.java)
        /**
         * Keywords that never name a reference. parseSingleOrPrimitiveType builds them as
         * one-token single types, and isStartOfType treats them as type starts.
         */
        private val NON_REFERENCE_PRIMITIVE_TYPES: TokenSet = TokenSet.create(
            JSTokenTypes.VOID_KEYWORD, JSTokenTypes.ANY_KEYWORD, JSTokenTypes.SYMBOL_KEYWORD, JSTokenTypes.NEVER_KEYWORD,
            JSTokenTypes.UNKNOWN_KEYWORD, JSTokenTypes.OBJECT_TYPE_KEYWORD, JSTokenTypes.MIXED_KEYWORD,
                  JSTokenTypes.NULL_KEYWORD, JSTokenTypes.INTRINSIC_KEYWORD
        )
        /**
         * Builder user data shared by the conditional-type logic; null and TRUE both mean allowed.
         */
        private val IS_CONDITIONAL_TYPE_ALLOWED: Key<Boolean> = Key.create<Boolean>("conditional.type.allowed")

        /**
         * Holds only when a token follows that is not ',', ';', '?', ':' or '(' and no line break
         * comes before it, so 'readonly' is a modifier in 'readonly x: T' but a name in
         * 'readonly?: T'.
         */
        @JvmField
        protected val AFTER_TYPE_MEMBER_MODIFIERS_PREDICATE: Predicate<PsiBuilder> = Predicate { builder ->
            val type = builder.tokenType
            (type != null && type !== JSTokenTypes.COMMA && type !== JSTokenTypes.SEMICOLON
             && type !== JSTokenTypes.QUEST && type !== JSTokenTypes.COLON
             && type !== JSTokenTypes.LPAR && !JavaScriptParserBase.hasLineTerminatorBefore(builder))
        }
        /**
         * Type members accept only 'readonly' as a modifier.
         */
        private val TYPE_MEMBER_MODIFIERS: JSModifiersStructure = JSModifiersStructureLeaf(JSTokenTypes.READONLY_KEYWORD)
        /**
         * Type parameter modifiers const, in and out, in any order.
         */
        private val TYPE_PARAMETER_MODIFIERS_STRUCTURE: JSModifiersStructure = JSUnorderedModifiersStructure(
            TokenSet.create(JSTokenTypes.CONST_KEYWORD, JSTokenTypes.IN_KEYWORD, JSTokenTypes.OUT_KEYWORD)
        )

        /**
         * Static so other parsers can build index signatures on their own builder and parser. It
         * expects '[', parses one parameter, requires ']', then reads an optional ': T' and, when
         * asked, a semicolon. INDEX_SIGNATURE is closed, with doc comments bound to its left edge,
         * except on the early missing-name return.
         */
        @JvmStatic
        fun parseIndexSignatureNoMarker(
            marker: PsiBuilder.Marker, builder: PsiBuilder, parser: ES6Parser, checkSemicolon: Boolean,
            requireVarName: Boolean
        ): Boolean {
            assert(builder.tokenType === JSTokenTypes.LBRACKET)
            builder.advanceLexer()
            // The builder is now after '['. A colon right after the first token means the 'key: T'
            // form, which decides the emptiness mode and whether a name is required.
            val hasColon = builder.lookAhead(1) === JSTokenTypes.COLON
            if (hasColon) {
                if (requireVarName && !parser.isIdentifierToken(builder.tokenType)) {
                    builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.name"))
                    marker.drop()
                    return false
                }
            }

            var result = false
            // The previous value of methodsEmptinessKey is saved, and the finally block restores
            // it even if the parameter parse throws, so the setting never leaks to later parsing.
            val data = builder.getUserData(FunctionParser.methodsEmptinessKey)

            try {
                builder.putUserData(
                    FunctionParser.methodsEmptinessKey,
                    if (hasColon) FunctionParser.MethodEmptiness.POSSIBLY else FunctionParser.MethodEmptiness.ALWAYS
                )
                val functionParser = parser.getFunctionParser()
                val parameterMarker = builder.mark()
                result = functionParser.parseSingleParameter(parameterMarker)
            }
            finally {
                builder.putUserData(FunctionParser.methodsEmptinessKey, data)
            }

            // Without ']' the signature is closed at once and the ': T' annotation is not
            // attempted.
            if (builder.tokenType !== JSTokenTypes.RBRACKET) {
                builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.rbracket"))
                marker.done(BasicTypeScriptStubElementTypes.INDEX_SIGNATURE)
                marker.setCustomEdgeTokenBinders(
                    JavaScriptParserBase.INCLUDE_DOC_COMMENT_AT_LEFT, WhitespacesBinders.DEFAULT_RIGHT_BINDER
                )
                return result
            }
            builder.advanceLexer()

            // The annotation is optional: no colon leaves result as it was, and a present colon
            // must parse a type.
            result = result and (builder.tokenType !== JSTokenTypes.COLON || parser.getTypeParser().tryParseType())
            if (checkSemicolon) {
                parser.getStatementParser().forceCheckForSemicolon()
            }

            marker.done(BasicTypeScriptStubElementTypes.INDEX_SIGNATURE)
            marker.setCustomEdgeTokenBinders(
                JavaScriptParserBase.INCLUDE_DOC_COMMENT_AT_LEFT, WhitespacesBinders.DEFAULT_RIGHT_BINDER
            )

            return result
        }
    }
}
