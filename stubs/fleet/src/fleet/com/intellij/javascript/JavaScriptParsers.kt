// Stand-in for the parser API (fleet.*): JavaScript (with JSX) and TypeScript parsers, handed on to the
// tree-sitter grammars (see TreeSitter.kt) and mapped onto the JavaScript element types the project's code
// reads: declarations hold their name as an IDENTIFIER, names in expressions are REFERENCE_EXPRESSIONs,
// `a.b` a reference holding its qualifier, class members stand in the class, imports as ES6 declarations.
package fleet.com.intellij.javascript

import fleet.com.intellij.lang.javascript.BasicJavaScriptStubElementTypes as JS
import fleet.com.intellij.lang.javascript.JSElementTypes
import fleet.com.intellij.lang.javascript.JSFileElementTypes
import fleet.com.intellij.lang.javascript.JSTokenTypes
import fleet.com.intellij.lang.javascript.dialects.TypeScriptParserDefinition
import fleet.com.intellij.lang.typescript.BasicTypeScriptStubElementTypes as TS
import fleet.com.intellij.psi.tree.IElementType
import fleet.com.jetbrains.lang.parsing.builder.Tree
import fleet.com.jetbrains.lang.parsing.builder.TreeSitterParser
import fleet.com.jetbrains.lang.parsing.builder.TsNode
import org.treesitter.TSLanguage
import org.treesitter.TreeSitterJavascript
import org.treesitter.TreeSitterTypescript

/** Parses JavaScript and JSX with tree-sitter's JavaScript grammar. */
class JsxPsiParser : JavaScriptTreeSitterParser(typescript = false) {
    override fun language(): TSLanguage = TreeSitterJavascript()
    override val fileType: IElementType = JSFileElementTypes.FILE
}

/** Parses TypeScript with tree-sitter's TypeScript grammar. */
class TxPsiParser : JavaScriptTreeSitterParser(typescript = true) {
    override fun language(): TSLanguage = TreeSitterTypescript()
    override val fileType: IElementType = TypeScriptParserDefinition().fileNodeType
}

abstract class JavaScriptTreeSitterParser(private val typescript: Boolean) : TreeSitterParser() {
    private val names = setOf(
        "identifier", "property_identifier", "shorthand_property_identifier", "shorthand_property_identifier_pattern",
        "private_property_identifier", "type_identifier", "statement_identifier",
    )
    private val keywordLiterals = setOf("true", "false", "null", "undefined")
    private val literals = keywordLiterals + setOf("string", "number", "regex")
    private val classes = setOf("class_declaration", "abstract_class_declaration", "class")
    private val types = mapOf(
        "expression_statement" to JSElementTypes.EXPRESSION_STATEMENT, "return_statement" to JS.RETURN_STATEMENT,
        "if_statement" to JSElementTypes.IF_STATEMENT, "for_statement" to JSElementTypes.FOR_STATEMENT,
        "for_in_statement" to JSElementTypes.FOR_IN_STATEMENT, "while_statement" to JSElementTypes.WHILE_STATEMENT,
        "do_statement" to JSElementTypes.DOWHILE_STATEMENT, "try_statement" to JSElementTypes.TRY_STATEMENT,
        "catch_clause" to JSElementTypes.CATCH_BLOCK, "throw_statement" to JSElementTypes.THROW_STATEMENT,
        "switch_statement" to JSElementTypes.SWITCH_STATEMENT, "switch_case" to JSElementTypes.CASE_CLAUSE,
        "switch_default" to JSElementTypes.CASE_CLAUSE, "break_statement" to JSElementTypes.BREAK_STATEMENT,
        "continue_statement" to JSElementTypes.CONTINUE_STATEMENT, "empty_statement" to JSElementTypes.EMPTY_STATEMENT,
        "labeled_statement" to JSElementTypes.LABELED_STATEMENT, "debugger_statement" to JSElementTypes.DEBUGGER_STATEMENT,
        "statement_block" to JS.BLOCK_STATEMENT, "lexical_declaration" to JS.VAR_STATEMENT, "variable_declaration" to JS.VAR_STATEMENT,
        "arguments" to JSElementTypes.ARGUMENT_LIST, "subscript_expression" to JSElementTypes.INDEXED_PROPERTY_ACCESS_EXPRESSION,
        "array" to JS.ARRAY_LITERAL_EXPRESSION, "assignment_expression" to JS.ASSIGNMENT_EXPRESSION,
        "augmented_assignment_expression" to JS.ASSIGNMENT_EXPRESSION, "binary_expression" to JSElementTypes.BINARY_EXPRESSION,
        "unary_expression" to JSElementTypes.PREFIX_EXPRESSION, "await_expression" to JSElementTypes.PREFIX_EXPRESSION,
        "ternary_expression" to JSElementTypes.CONDITIONAL_EXPRESSION, "parenthesized_expression" to JSElementTypes.PARENTHESIZED_EXPRESSION,
        "spread_element" to JS.SPREAD_EXPRESSION, "sequence_expression" to JSElementTypes.COMMA_EXPRESSION,
        "yield_expression" to JSElementTypes.YIELD_EXPRESSION, "as_expression" to JS.TYPE_AS_EXPRESSION,
        "satisfies_expression" to JSElementTypes.TYPE_SATISFIES_EXPRESSION, "non_null_expression" to JSElementTypes.NOT_NULL_EXPRESSION,
        "template_string" to JS.STRING_TEMPLATE_EXPRESSION, "this" to JSElementTypes.THIS_EXPRESSION, "super" to JSElementTypes.SUPER_EXPRESSION,
        "class_heritage" to JS.ES6_EXTENDS_LIST, "decorator" to JS.ES6_DECORATOR,
        "array_pattern" to JS.DESTRUCTURING_ARRAY,
    )
    private val named = mapOf(
        "function_declaration" to ts(JS.FUNCTION_DECLARATION, JS.TYPESCRIPT_FUNCTION),
        "generator_function_declaration" to ts(JS.FUNCTION_DECLARATION, JS.TYPESCRIPT_FUNCTION),
        "function_expression" to ts(JS.FUNCTION_EXPRESSION, JS.TYPESCRIPT_FUNCTION_EXPRESSION),
        "generator_function" to ts(JS.FUNCTION_EXPRESSION, JS.TYPESCRIPT_FUNCTION_EXPRESSION),
        "arrow_function" to ts(JS.FUNCTION_EXPRESSION, JS.TYPESCRIPT_FUNCTION_EXPRESSION),
        "method_definition" to ts(JS.FUNCTION_PROPERTY, JS.TYPESCRIPT_FUNCTION_PROPERTY),
        "class_declaration" to ts(JS.CLASS, JS.TYPESCRIPT_CLASS), "abstract_class_declaration" to JS.TYPESCRIPT_CLASS,
        "class" to ts(JS.CLASS_EXPRESSION, JS.TYPESCRIPT_CLASS_EXPRESSION),
        "variable_declarator" to ts(JS.VARIABLE, TS.TYPESCRIPT_VARIABLE),
        "interface_declaration" to JS.TYPESCRIPT_INTERFACE, "type_alias_declaration" to JS.TYPESCRIPT_TYPE_ALIAS,
        "enum_declaration" to JS.TYPESCRIPT_ENUM, "internal_module" to JS.TYPESCRIPT_MODULE, "module" to JS.TYPESCRIPT_MODULE,
    )

    private fun ts(js: IElementType, ts: IElementType) = if (typescript) ts else js

    override fun whitespace(text: CharSequence, start: Int, end: Int): List<Tree> = listOf(Tree(JSTokenTypes.WHITE_SPACE, start, end))

    override fun convert(node: TsNode, text: CharSequence): List<Tree> = convert(node, text, name = false)

    private fun leaf(node: TsNode, text: CharSequence, type: IElementType? = null): Tree = Tree(
        type ?: when {
            node.kind in names -> JSTokenTypes.IDENTIFIER
            node.kind == "comment" -> when {
                text.startsWith("/**", node.start) -> JSTokenTypes.DOC_COMMENT
                text.startsWith("//", node.start) -> JSTokenTypes.END_OF_LINE_COMMENT
                else -> JSTokenTypes.C_STYLE_COMMENT
            }
            node.kind == "string" -> JSTokenTypes.STRING_LITERAL
            node.kind == "number" -> JSTokenTypes.NUMERIC_LITERAL
            !node.named || node.children.isEmpty() && node.kind in keywordLiterals ->
                JSTokenTypes.ofText(text.substring(node.start, node.end))
            else -> JS.ofKind(node.kind)
        },
        node.start, node.end,
    )

    private fun composite(type: IElementType, node: TsNode, children: List<Tree>) = Tree(type, node.start, node.end, children)

    /** [node]'s children, those of the fields in [names] as plain names. */
    private fun children(node: TsNode, text: CharSequence, vararg names: String) = node.children.flatMap { convert(it, text, it.field in names) }

    private fun convert(node: TsNode, text: CharSequence, name: Boolean): List<Tree> {
        if (!node.named || node.kind == "comment") return listOf(leaf(node, text))
        val kind = node.kind
        return listOf(when {
            kind in names -> if (name) leaf(node, text) else composite(JSElementTypes.REFERENCE_EXPRESSION, node, listOf(leaf(node, text)))
            kind in literals ->
                composite(JS.LITERAL_EXPRESSION, node, listOf(leaf(node, text)))
            kind == "formal_parameters" -> composite(ts(JS.PARAMETER_LIST, TS.TYPESCRIPT_PARAMETER_LIST), node, node.children.flatMap { parameter(it, text) })
            kind == "arrow_function" && node.child("parameter") != null -> composite(named.getValue(kind), node, node.children.flatMap {
                if (it.field == "parameter") listOf(Tree(ts(JS.PARAMETER_LIST, TS.TYPESCRIPT_PARAMETER_LIST), it.start, it.end, parameter(it, text)))
                else convert(it, text, name = false)
            })
            kind in classes -> composite(named.getValue(kind), node, node.children.flatMap {
                if (it.kind == "class_body") it.children.flatMap { member -> member(member, text) } else convert(it, text, it.field == "name")
            })
            kind in named -> composite(named.getValue(kind), node, children(node, text, "name"))
            kind == "field_definition" || kind == "public_field_definition" -> composite(JS.FIELD_STATEMENT, node, listOf(
                composite(ts(JS.FIELD, TS.TYPESCRIPT_FIELD), node, children(node, text, "property", "name")),
            ))
            kind == "call_expression" && node.child("function")?.kind == "import" -> composite(JS.IMPORT_CALL, node, node.children.flatMap {
                if (it.kind == "arguments") it.children.flatMap { argument -> convert(argument, text, name = false) } else convert(it, text, name = false)
            })
            kind == "call_expression" -> composite(JS.CALL_EXPRESSION, node, children(node, text))
            kind == "object_pattern" -> composite(JS.DESTRUCTURING_OBJECT, node, node.children.map { destructuring(it, text) })
            kind == "new_expression" -> composite(ts(JS.NEW_EXPRESSION, JS.TYPESCRIPT_NEW_EXPRESSION), node, children(node, text))
            kind == "member_expression" -> composite(JSElementTypes.REFERENCE_EXPRESSION, node, children(node, text, "property"))
            kind == "update_expression" ->
                composite(if (node.children.first().named) JSElementTypes.POSTFIX_EXPRESSION else JSElementTypes.PREFIX_EXPRESSION, node, children(node, text))
            kind == "object" -> composite(JS.OBJECT_LITERAL_EXPRESSION, node, node.children.map {
                if (it.kind == "shorthand_property_identifier") composite(JS.PROPERTY, it, listOf(leaf(it, text))) else convert(it, text, name = false).single()
            })
            kind == "pair" -> composite(JS.PROPERTY, node, children(node, text, "key"))
            kind == "import_statement" -> composite(JS.IMPORT_DECLARATION, node, import(node, text))
            kind == "export_statement" && node.children.any { text.substring(it.start, it.end) == "default" } && node.child("declaration") == null ->
                composite(JS.EXPORT_DEFAULT_ASSIGNMENT, node, children(node, text))
            kind in types -> composite(types.getValue(kind), node, children(node, text))
            node.children.isEmpty() -> leaf(node, text)
            else -> composite(JS.ofKind(kind), node, children(node, text))
        })
    }

    /** A property of `{ a, b: c } = ...`: the variable it binds, after the property's name where it has one. */
    private fun destructuring(node: TsNode, text: CharSequence): Tree {
        fun variable(name: TsNode) = composite(ts(JS.VARIABLE, TS.TYPESCRIPT_VARIABLE), name, listOf(leaf(name, text)))
        return when {
            node.kind == "shorthand_property_identifier_pattern" -> composite(JS.DESTRUCTURING_SHORTHANDED_PROPERTY, node, listOf(variable(node)))
            node.kind == "pair_pattern" -> composite(JS.DESTRUCTURING_PROPERTY, node, node.children.map {
                if (it.field == "value" && it.kind == "identifier") variable(it) else if (it.field == "key") leaf(it, text) else convert(it, text, name = false).single()
            })
            else -> convert(node, text, name = false).single()
        }
    }

    /** A class member: methods are the class's functions. */
    private fun member(node: TsNode, text: CharSequence): List<Tree> =
        if (node.kind == "method_definition") listOf(composite(ts(JS.FUNCTION_DECLARATION, JS.TYPESCRIPT_FUNCTION), node, children(node, text, "name")))
        else convert(node, text, name = false)

    private fun parameter(node: TsNode, text: CharSequence): List<Tree> {
        val type = ts(JS.FORMAL_PARAMETER, TS.TYPESCRIPT_PARAMETER)
        return when (node.kind) {
            "identifier" -> listOf(composite(type, node, listOf(leaf(node, text))))
            "assignment_pattern", "rest_pattern", "required_parameter", "optional_parameter" -> listOf(composite(type, node, node.children.flatMap {
                when {
                    it.kind == "identifier" && it.field != "right" && it.field != "value" -> listOf(leaf(it, text))
                    it.kind == "rest_pattern" -> it.children.map { part -> leaf(part, text) }
                    else -> convert(it, text, name = false)
                }
            }))
            "object_pattern", "array_pattern" -> listOf(composite(JS.DESTRUCTURING_PARAMETER, node, convert(node, text, name = false)))
            else -> convert(node, text, name = false)
        }
    }

    /** `import a, * as b, { c as d } from "e"`: the bindings, then the from clause holding the module's string. */
    private fun import(node: TsNode, text: CharSequence): List<Tree> {
        val trees = mutableListOf<Tree>()
        for (child in node.children) when {
            child.kind == "import_clause" -> child.children.forEach { binding ->
                trees += when (binding.kind) {
                    "identifier" -> composite(JS.IMPORTED_BINDING, binding, listOf(leaf(binding, text)))
                    "namespace_import" -> composite(JS.IMPORTED_BINDING, binding, binding.children.map { leaf(it, text) })
                    "named_imports" -> composite(JS.NAMED_IMPORTS, binding, binding.children.map { specifier ->
                        if (specifier.kind != "import_specifier") leaf(specifier, text)
                        else composite(JS.IMPORT_SPECIFIER, specifier, specifier.children.map {
                            if (it.field == "alias") composite(JS.IMPORT_SPECIFIER_ALIAS, it, listOf(leaf(it, text))) else leaf(it, text)
                        })
                    })
                    else -> leaf(binding, text)
                }
            }
            text.substring(child.start, child.end) == "from" && !child.named -> trees += Tree(JS.FROM_CLAUSE, child.start, child.end, listOf(leaf(child, text)))
            child.kind == "string" && trees.lastOrNull()?.type == JS.FROM_CLAUSE -> trees[trees.size - 1] = trees.last().let {
                Tree(JS.FROM_CLAUSE, it.start, child.end, it.children!! + leaf(child, text))
            }
            child.kind == "string" -> trees += leaf(child, text)
            child.named -> trees += convert(child, text, name = false)
            else -> trees += leaf(child, text)
        }
        return trees
    }
}
