// Stand-in for the parser API (fleet.*): Python element and token types and a parser, handed on to the
// tree-sitter Python grammar (see TreeSitter.kt) and mapped onto the shapes the project's code reads.
package fleet.com.jetbrains.python

import fleet.com.intellij.psi.tree.IElementType
import fleet.com.intellij.psi.tree.TokenSet
import fleet.com.jetbrains.lang.parsing.builder.TreeSitterParser
import fleet.com.jetbrains.lang.parsing.builder.Tree
import fleet.com.jetbrains.lang.parsing.builder.TsNode
import fleet.com.jetbrains.python.psi.PyElementType
import fleet.com.jetbrains.python.psi.PyFileElementType
import java.util.concurrent.ConcurrentHashMap
import org.treesitter.TSLanguage
import org.treesitter.TreeSitterPython

object PyTokenTypes {
    @JvmField val IDENTIFIER = PyElementType("IDENTIFIER")
    @JvmField val LINE_BREAK = PyElementType("LINE_BREAK")
    @JvmField val SPACE = PyElementType("SPACE")
    @JvmField val TAB = PyElementType("TAB")
    @JvmField val END_OF_LINE_COMMENT = PyElementType("END_OF_LINE_COMMENT")
    @JvmField val DOCSTRING = PyElementType("DOCSTRING")
    @JvmField val SINGLE_QUOTED_STRING = PyElementType("SINGLE_QUOTED_STRING")
    @JvmField val TRIPLE_QUOTED_STRING = PyElementType("TRIPLE_QUOTED_STRING")
    @JvmField val WHITESPACE: TokenSet = TokenSet.create(SPACE, TAB)

    /** The token of each keyword and operator, by its text. */
    private val byText = ConcurrentHashMap<String, PyElementType>()
    fun ofText(text: String): PyElementType = byText.computeIfAbsent(text) { PyElementType(names[it] ?: "Py:$it") }
    private val names = mapOf(
        "import" to "IMPORT_KEYWORD", "from" to "FROM_KEYWORD", "as" to "AS_KEYWORD", "def" to "DEF_KEYWORD", "class" to "CLASS_KEYWORD",
        "lambda" to "LAMBDA_KEYWORD", "." to "DOT", ":" to "COLON", "(" to "LPAR", ")" to "RPAR", "*" to "MULT", "**" to "EXP",
        "=" to "EQ", "," to "COMMA",
    )

    /**
     * Only these eleven keyword and operator tokens are fields in this stub. Every other one,
     * DEF_KEYWORD included, can be reached only through ofText. IntelliJ's PyTokenTypes, by
     * contrast, declares a field for each keyword and operator.
     */
    @JvmField val IMPORT_KEYWORD = ofText("import")
    @JvmField val FROM_KEYWORD = ofText("from")
    @JvmField val AS_KEYWORD = ofText("as")
    @JvmField val DOT = ofText(".")
    @JvmField val COLON = ofText(":")
    @JvmField val LPAR = ofText("(")
    @JvmField val RPAR = ofText(")")
    @JvmField val MULT = ofText("*")
    @JvmField val EXP = ofText("**")
    @JvmField val EQ = ofText("=")
    @JvmField val COMMA = ofText(",")
}

object PyElementTypes {
    @JvmField val ANNOTATION = PyElementType("ANNOTATION")
    @JvmField val ARGUMENT_LIST = PyElementType("ARGUMENT_LIST")
    @JvmField val ASSIGNMENT_EXPRESSION = PyElementType("ASSIGNMENT_EXPRESSION")
    @JvmField val ASSIGNMENT_STATEMENT = PyElementType("ASSIGNMENT_STATEMENT")
    @JvmField val BINARY_EXPRESSION = PyElementType("BINARY_EXPRESSION")
    @JvmField val CALL_EXPRESSION = PyElementType("CALL_EXPRESSION")
    @JvmField val CLASS_DECLARATION = PyElementType("CLASS_DECLARATION")
    @JvmField val EXPRESSION_STATEMENT = PyElementType("EXPRESSION_STATEMENT")
    @JvmField val FROM_IMPORT_STATEMENT = PyElementType("FROM_IMPORT_STATEMENT")
    @JvmField val FUNCTION_DECLARATION = PyElementType("FUNCTION_DECLARATION")
    @JvmField val IMPORT_ELEMENT = PyElementType("IMPORT_ELEMENT")
    @JvmField val IMPORT_STATEMENT = PyElementType("IMPORT_STATEMENT")
    @JvmField val KEYWORD_ARGUMENT_EXPRESSION = PyElementType("KEYWORD_ARGUMENT_EXPRESSION")
    @JvmField val LAMBDA_EXPRESSION = PyElementType("LAMBDA_EXPRESSION")
    @JvmField val NAMED_PARAMETER = PyElementType("NAMED_PARAMETER")
    @JvmField val PARAMETER_LIST = PyElementType("PARAMETER_LIST")
    @JvmField val REFERENCE_EXPRESSION = PyElementType("REFERENCE_EXPRESSION")
    @JvmField val SINGLE_STAR_PARAMETER = PyElementType("SINGLE_STAR_PARAMETER")
    @JvmField val STAR_IMPORT_ELEMENT = PyElementType("STAR_IMPORT_ELEMENT")
    @JvmField val STATEMENT_LIST = PyElementType("STATEMENT_LIST")
    @JvmField val STRING_LITERAL_EXPRESSION = PyElementType("STRING_LITERAL_EXPRESSION")
    @JvmField val SUBSCRIPTION_EXPRESSION = PyElementType("SUBSCRIPTION_EXPRESSION")
    @JvmField val TARGET_EXPRESSION = PyElementType("TARGET_EXPRESSION")
    @JvmField val STATEMENT_LISTS: Set<IElementType> = setOf(STATEMENT_LIST)

    /** The type of each other tree-sitter node kind, named after it. */
    private val byKind = ConcurrentHashMap<String, PyElementType>()
    /**
     * Each tree-sitter kind that convert does not map gets a type named Py: plus the kind in upper
     * case, for example Py:IF_STATEMENT for if_statement. Such nodes match none of the fields
     * above. IntelliJ's PyElementTypes, by contrast, declares IF_STATEMENT, FOR_STATEMENT and the
     * rest.
     */
    fun ofKind(kind: String): PyElementType = byKind.computeIfAbsent(kind) { PyElementType("Py:${it.uppercase()}") }
}

/** Parses Python with tree-sitter's grammar, into the element types of [PyElementTypes] and [PyTokenTypes]. */
class PythonPsiParser : TreeSitterParser() {
    override fun language(): TSLanguage = TreeSitterPython()
    override val fileType: IElementType = PyFileElementType

    override fun whitespace(text: CharSequence, start: Int, end: Int): List<Tree> {
        // A line break takes the indentation after it; other runs of spaces or tabs are one token each.
        val trees = mutableListOf<Tree>()
        var index = start
        while (index < end) {
            val from = index
            val type = when (text[index]) {
                '\n', '\r', '\\' -> { index++; while (index < end && text[index] in "\r\n \t\u000c") index++; PyTokenTypes.LINE_BREAK }
                '\t' -> { while (index < end && text[index] == '\t') index++; PyTokenTypes.TAB }
                else -> { while (index < end && text[index] !in "\r\n\t\\") index++; PyTokenTypes.SPACE }
            }
            trees += Tree(type, from, index)
        }
        return trees
    }

    override fun convert(node: TsNode, text: CharSequence): List<Tree> = convert(node, text, Role.Expression)

    /** How an identifier reads where it stands. */
    private enum class Role { Expression, Name, Target }

    private fun leaf(node: TsNode, text: CharSequence): Tree = Tree(
        when {
            node.kind == "identifier" -> PyTokenTypes.IDENTIFIER
            node.kind == "comment" -> PyTokenTypes.END_OF_LINE_COMMENT
            !node.named -> PyTokenTypes.ofText(text.substring(node.start, node.end))
            else -> PyElementTypes.ofKind(node.kind)
        },
        node.start, node.end,
    )

    private fun composite(type: IElementType, node: TsNode, children: List<Tree>) = Tree(type, node.start, node.end, children)

    /**
     * A string or concatenated string becomes a single token spanning all of its text, including
     * the space between the parts of "a" "b" and any prefix. A prefixed r'''x''' therefore gets
     * SINGLE_QUOTED_STRING here, while IntelliJ's lexer gives one string token per part and
     * TRIPLE_QUOTED_STRING for it.
     */
    private fun convert(node: TsNode, text: CharSequence, role: Role): List<Tree> {
        fun all(role: (TsNode) -> Role = { Role.Expression }) = node.children.flatMap { convert(it, text, role(it)) }
        if (!node.named) return listOf(leaf(node, text))
        // A decorated function or class stays inside a Py:DECORATED_DEFINITION node, next to its
        // decorators, through the else branch. IntelliJ instead puts a DECORATOR_LIST inside the
        // FUNCTION_DECLARATION or CLASS_DECLARATION.
        return when (node.kind) {
            "identifier" -> when (role) {
                Role.Expression -> listOf(composite(PyElementTypes.REFERENCE_EXPRESSION, node, listOf(leaf(node, text))))
                Role.Target -> listOf(composite(PyElementTypes.TARGET_EXPRESSION, node, listOf(leaf(node, text))))
                Role.Name -> listOf(leaf(node, text))
            }
            "comment" -> listOf(leaf(node, text))
            "block" -> listOf(composite(PyElementTypes.STATEMENT_LIST, node, statements(node, text)))
            "function_definition" -> listOf(composite(PyElementTypes.FUNCTION_DECLARATION, node, all { if (it.field == "name") Role.Name else Role.Expression }))
            "class_definition" -> listOf(composite(PyElementTypes.CLASS_DECLARATION, node, all { if (it.field == "name") Role.Name else Role.Expression }))
            "parameters", "lambda_parameters" -> listOf(composite(PyElementTypes.PARAMETER_LIST, node, node.children.flatMap { parameter(it, text) }))
            "lambda" -> listOf(composite(PyElementTypes.LAMBDA_EXPRESSION, node, all()))
            "argument_list" -> listOf(composite(PyElementTypes.ARGUMENT_LIST, node, all()))
            "keyword_argument" -> listOf(composite(PyElementTypes.KEYWORD_ARGUMENT_EXPRESSION, node, all { if (it.field == "name") Role.Name else Role.Expression }))
            "call" -> listOf(composite(PyElementTypes.CALL_EXPRESSION, node, all()))
            "attribute" -> listOf(composite(if (role == Role.Target) PyElementTypes.TARGET_EXPRESSION else PyElementTypes.REFERENCE_EXPRESSION, node,
                all { if (it.field == "attribute") Role.Name else Role.Expression }))
            "dotted_name" -> listOf(dotted(node, node.children, text))
            "subscript" -> listOf(composite(PyElementTypes.SUBSCRIPTION_EXPRESSION, node, all()))
            "binary_operator", "boolean_operator", "comparison_operator" -> listOf(composite(PyElementTypes.BINARY_EXPRESSION, node, all()))
            "string", "concatenated_string" -> listOf(composite(PyElementTypes.STRING_LITERAL_EXPRESSION, node, listOf(Tree(
                if (text.startsWith("\"\"\"", node.start) || text.startsWith("'''", node.start)) PyTokenTypes.TRIPLE_QUOTED_STRING else PyTokenTypes.SINGLE_QUOTED_STRING,
                node.start, node.end,
            ))))
            "type" -> listOf(composite(PyElementTypes.ANNOTATION, node, all()))
            "expression_statement" -> node.children.singleOrNull()?.takeIf { it.kind == "assignment" }?.let { assignment(it, text) }
                ?: listOf(composite(PyElementTypes.EXPRESSION_STATEMENT, node, all()))
            "assignment" -> assignment(node, text)
            "named_expression" -> listOf(composite(PyElementTypes.ASSIGNMENT_EXPRESSION, node, all { if (it.field == "name") Role.Target else Role.Expression }))
            "for_statement", "for_in_clause" -> listOf(composite(PyElementTypes.ofKind(node.kind), node, all { if (it.field == "left") Role.Target else Role.Expression }))
            "import_statement" -> listOf(composite(PyElementTypes.IMPORT_STATEMENT, node, node.children.flatMap { importElement(it, text) }))
            "import_from_statement" -> listOf(composite(PyElementTypes.FROM_IMPORT_STATEMENT, node, fromImport(node, text)))
            else -> if (node.children.isEmpty()) listOf(leaf(node, text)) else listOf(composite(PyElementTypes.ofKind(node.kind), node, all()))
        }
    }

    /** A block's statements; a string standing first is the docstring. */
    private fun statements(node: TsNode, text: CharSequence): List<Tree> = node.children.flatMapIndexed { index, child ->
        val string = child.children.singleOrNull()?.takeIf { child.kind == "expression_statement" && it.kind == "string" }
        if (index == 0 && string != null) listOf(Tree(PyElementTypes.EXPRESSION_STATEMENT, child.start, child.end, listOf(
            Tree(PyElementTypes.STRING_LITERAL_EXPRESSION, string.start, string.end, listOf(Tree(PyTokenTypes.DOCSTRING, string.start, string.end))),
        )))
        else convert(child, text, Role.Expression)
    }

    /** `a.b.c` as nested references: the qualifier, a dot and the last name. */
    private fun dotted(node: TsNode, parts: List<TsNode>, text: CharSequence): Tree {
        val last = parts.last()
        if (parts.size == 1) return Tree(PyElementTypes.REFERENCE_EXPRESSION, last.start, last.end, listOf(leaf(last, text)))
        val qualifier = dotted(node, parts.dropLast(2), text)
        return Tree(PyElementTypes.REFERENCE_EXPRESSION, qualifier.start, last.end, listOf(qualifier, leaf(parts[parts.size - 2], text), leaf(last, text)))
    }

    /**
     * Role.Target reaches only the node in the left field itself. In a, b = p the names sit in a
     * Py:PATTERN_LIST as REFERENCE_EXPRESSIONs, and a = b = c nests a second ASSIGNMENT_STATEMENT.
     * IntelliJ gives TARGET_EXPRESSIONs in a TUPLE_EXPRESSION and one flat statement.
     */
    private fun assignment(node: TsNode, text: CharSequence): List<Tree> = listOf(composite(PyElementTypes.ASSIGNMENT_STATEMENT, node,
        node.children.flatMap { convert(it, text, if (it.field == "left") Role.Target else Role.Expression) }))

    /**
     * A typed parameter's colon, and a function's return arrow, stay siblings of the ANNOTATION
     * node in this stub. In IntelliJ the ANNOTATION node holds that colon or arrow as well as the
     * type.
     */
    private fun parameter(node: TsNode, text: CharSequence): List<Tree> = when (node.kind) {
        "identifier" -> listOf(composite(PyElementTypes.NAMED_PARAMETER, node, listOf(leaf(node, text))))
        "keyword_separator" -> listOf(composite(PyElementTypes.SINGLE_STAR_PARAMETER, node, node.children.map { leaf(it, text) }))
        "default_parameter", "typed_parameter", "typed_default_parameter", "list_splat_pattern", "dictionary_splat_pattern" ->
            listOf(composite(PyElementTypes.NAMED_PARAMETER, node, node.children.flatMap {
                if (it.kind == "identifier" && it.field != "value") listOf(leaf(it, text)) else convert(it, text, Role.Expression)
            }))
        else -> convert(node, text, Role.Expression)
    }

    private fun importElement(node: TsNode, text: CharSequence): List<Tree> = when (node.kind) {
        "dotted_name" -> listOf(composite(PyElementTypes.IMPORT_ELEMENT, node, listOf(dotted(node, node.children, text))))
        "aliased_import" -> listOf(composite(PyElementTypes.IMPORT_ELEMENT, node, node.children.flatMap {
            when {
                it.kind == "dotted_name" -> listOf(dotted(it, it.children, text))
                it.field == "alias" -> listOf(composite(PyElementTypes.TARGET_EXPRESSION, it, listOf(leaf(it, text))))
                else -> listOf(leaf(it, text))
            }
        }))
        "wildcard_import" -> listOf(composite(PyElementTypes.STAR_IMPORT_ELEMENT, node, listOf(Tree(PyTokenTypes.MULT, node.start, node.end))))
        else -> convert(node, text, Role.Expression)
    }

    /** `from ..a.b import c`: the leading dots, the source reference, then the import elements. */
    private fun fromImport(node: TsNode, text: CharSequence): List<Tree> = node.children.flatMap { child ->
        when {
            child.field == "module_name" && child.kind == "relative_import" -> child.children.flatMap { part ->
                if (part.kind == "import_prefix") part.children.map { leaf(it, text) } else listOf(dotted(part, part.children, text))
            }
            child.field == "module_name" -> listOf(dotted(child, child.children, text))
            else -> importElement(child, text)
        }
    }
}
