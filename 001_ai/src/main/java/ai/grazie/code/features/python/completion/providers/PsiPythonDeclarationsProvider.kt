/*
 * Produces a compact outline of a Python module from its parsed syntax tree. getDeclarations
 * parses the document text and passes each top-level node to render. render keeps functions,
 * classes and assignments, applies the privacy option, and recurses into class bodies with four
 * more spaces of indent, so nested members appear as indented lines inside their class's string.
 */
package ai.grazie.code.features.python.completion.providers

import ai.grazie.code.features.python.completion.context.providers.PythonDeclarationsProvider
import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.Documents
import ai.grazie.code.files.model.Language
import ai.grazie.code.insight.psi.fleet.SyntaxNodeProvider
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.children
import fleet.com.jetbrains.lang.syntax.findFirstChild
import fleet.com.jetbrains.python.PyElementTypes
import fleet.com.jetbrains.python.PyTokenTypes

/**
 * Reads a Python module's top-level declarations from its syntax tree: functions as their `def` line,
 * classes with their methods' `def` lines, assignments as written.
 */
class PsiPythonDeclarationsProvider<Path>(
    private val documentProvider: DocumentProvider<Path, *>,
    private val syntaxNodeProvider: SyntaxNodeProvider<Path>,
) : PythonDeclarationsProvider<Path> {
    override suspend fun getDeclarations(path: Path, options: PythonDeclarationsProvider.DeclarationOptions): List<String> {
        // A path with no document gives no declarations instead of an error.
        val text = Documents.charsByPath(documentProvider, path) ?: return emptyList()
        // Only the root's direct children are visited, so code nested in a function is never
        // rendered.
        return syntaxNodeProvider.parse(text, Language.Python).children().mapNotNull { render(it, "", options) }.toList()
    }

    private fun render(node: SyntaxNode, indent: String, options: PythonDeclarationsProvider.DeclarationOptions): String? {
        val name = when (node.type) {
            PyElementTypes.FUNCTION_DECLARATION, PyElementTypes.CLASS_DECLARATION -> node.findFirstChild(PyTokenTypes.IDENTIFIER)?.textAsStr
            PyElementTypes.ASSIGNMENT_STATEMENT -> node.findFirstChild(PyElementTypes.TARGET_EXPRESSION)?.textAsStr
            else -> null
        } ?: return null
        // Drops `_x` and `__x` unless includePrivate is set but always keeps dunder names such as
        // `__init__`; a dropped class takes its members with it.
        if (name.startsWith("_") && !options.includePrivate && !(name.startsWith("__") && name.endsWith("__"))) return null
        if (node.type == PyElementTypes.ASSIGNMENT_STATEMENT) return indent + node.textAsStr
        // The header is every child before the first colon, so `def f(a) -> int:` keeps its
        // parameters and return annotation, and the body is left out.
        val header = indent + node.children().takeWhile { it.type != PyTokenTypes.COLON }.joinToString("") { it.textAsStr } + ":"
        if (node.type == PyElementTypes.FUNCTION_DECLARATION) return header
        val members = node.findFirstChild(PyElementTypes.STATEMENT_LIST)?.children()?.mapNotNull { render(it, "$indent    ", options) }?.toList().orEmpty()
        // A class with no rendered members gets a `...` line, e.g. `class A:` followed by `
        // ...`, so the outline still has a body.
        return (listOf(header) + members.ifEmpty { listOf("$indent    ...") }).joinToString("\n")
    }
}
