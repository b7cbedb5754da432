/*
 * Builds code blocks for Python classes, functions and lambdas bound by assignment, overriding the
 * hooks of the generic PSI code-block provider with a Python parser and Python node types. Each
 * matched node's direct children are split at the first COLON token. The children up to and
 * including the colon become the declaration, and the children after it become the body. The
 * docstring comes from the string literal in the first expression statement of the node's
 * statement list. The first line of declarations and docstrings is re-indented to line up with the
 * lines below it.
 */
package ai.grazie.code.features.python.codeblock

import ai.grazie.code.features.common.resolve.plus
import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.insight.model.CodeBlock
import ai.grazie.code.insight.model.CodeBlockType
import ai.grazie.code.insight.model.CodeElement
import ai.grazie.code.insight.psi.codeblock.PsiCodeBlockProvider
import fleet.com.intellij.psi.FleetPsiParser
import fleet.com.intellij.psi.tree.TokenSet
import fleet.com.intellij.util.takeWhileInclusive
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.children
import fleet.com.jetbrains.lang.syntax.findFirstChild
import fleet.com.jetbrains.python.PyElementTypes
import fleet.com.jetbrains.python.PyTokenTypes
import fleet.com.jetbrains.python.PythonPsiParser

class PsiPythonCodeBlockProvider<Path>(
  documentProvider: DocumentProvider<Path, *>
) : PsiCodeBlockProvider<Path>(documentProvider) {
  override val parser: FleetPsiParser = PythonPsiParser()
  override val ignoredTypes = TokenSet.create(
    PyElementTypes.IMPORT_STATEMENT,
    PyElementTypes.FROM_IMPORT_STATEMENT
  )

  /**
   * Assignments are matched too, so that a lambda bound to a name can take that name;
   * extractCodeBlock returns null for an assignment without a direct lambda child.
   */
  override val matchedTypes = TokenSet.create(
      PyElementTypes.CLASS_DECLARATION,
      PyElementTypes.FUNCTION_DECLARATION,
      PyElementTypes.LAMBDA_EXPRESSION
    ) + assignmentNodeTypes

  /**
   * Any node whose declaration can't be built yields null rather than a partial block, and
   * outerTypes is always empty for Python blocks.
   */
  override fun extractCodeBlock(node: SyntaxNode): CodeBlock? = when {
    node.type == PyElementTypes.CLASS_DECLARATION -> CodeBlock(
      type = CodeBlockType.CLASS,
      identifier = getIdentifier(node),
      declaration = getDeclaration(node) ?: return null,
      outerTypes = "",
      body = getBody(node),
      docString = getDocString(node),
    )
    node.type == PyElementTypes.FUNCTION_DECLARATION -> CodeBlock(
      type = CodeBlockType.FUNCTION,
      identifier = getIdentifier(node),
      declaration = getDeclaration(node) ?: return null,
      outerTypes = "",
      body = getBody(node),
      docString = getDocString(node),
    )
    isAssignmentExpression(node) -> {
      // An assignment counts as a code block only when one of its direct children is a lambda; the
      // assignment target supplies the identifier, the lambda the declaration and body.
      val lambda = node.children().firstOrNull { it.type == PyElementTypes.LAMBDA_EXPRESSION }
        ?: return null
      CodeBlock(
        type = CodeBlockType.FUNCTION,
        identifier = node.children().firstOrNull { it.type == PyElementTypes.TARGET_EXPRESSION }?.let { getIdentifier(it) },
        declaration = getDeclaration(lambda) ?: return null,
        outerTypes = "",
        body = getBody(lambda),
        docString = getDocString(lambda),
      )
    }
    else -> null
  }

  override fun collectChildCodeBlockNodes(node: SyntaxNode): Sequence<SyntaxNode> {
    val targetNode = when {
      // Always find only statement list.
      // Otherwise, decorators and base classes will be collected as child code blocks
      node.type == PyElementTypes.CLASS_DECLARATION -> node.findFirstChild { it.type == PyElementTypes.STATEMENT_LIST } ?: node
      else -> node
    }
    return super.collectChildCodeBlockNodes(targetNode)
  }

  /**
   * Includes the first COLON and stops there, so for `def f(x) -> int: ...` the declaration is
   * `def f(x) -> int:`; with no colon, every child is included.
   */
  private fun getDeclaration(node: SyntaxNode): CodeElement? {
    return node.children()
      .takeWhileInclusive { it.type != PyTokenTypes.COLON }
      .toCodeElement()
      ?.fixMissingIndentationAtFirstLine()
  }

  /**
   * Returns null as soon as any step of the chain is missing, such as when there is no statement
   * list or no string literal in the first expression statement.
   */
  private fun getDocString(node: SyntaxNode): CodeElement? {
    return node.findFirstChild { it.type == PyElementTypes.STATEMENT_LIST }
      ?.findFirstChild { it.type == PyElementTypes.EXPRESSION_STATEMENT }
      ?.findFirstChild { it.type == PyElementTypes.STRING_LITERAL_EXPRESSION }
      ?.firstChildToCodeElement(PyTokenTypes.DOCSTRING)
      ?.fixMissingIndentationAtFirstLine()
  }

  private fun isAssignmentExpression(node: SyntaxNode): Boolean =
    node.type == PyElementTypes.ASSIGNMENT_STATEMENT || node.type == PyElementTypes.ASSIGNMENT_EXPRESSION

  // Re-indents the first line to the smallest indentation of the following non-blank lines
  private fun CodeElement.fixMissingIndentationAtFirstLine(): CodeElement {
    val lines = this.text.lines()
    // Only non-blank lines after the first count, so for `"""Doc` followed by `    text` the first
    // line becomes `    """Doc`; a single-line text gets indent 0, so its first line is only
    // trimmed.
    val minIndent = lines
      .drop(1)
      .filter { it.isNotBlank() }
      .minOfOrNull { line -> line.indexOfFirst { !it.isWhitespace() }.coerceAtLeast(0) }
      ?: 0

    val alignedLines = lines.mapIndexed { index, line ->
      if (index == 0) " ".repeat(minIndent) + line.trimStart() else line
    }

    return CodeElement(alignedLines.joinToString("\n"), this.offset)
  }

  /**
   * Skips everything up to and including the first COLON, so `lambda x: x + 1` gives the body `x +
   * 1`; with no colon the sequence is empty.
   */
  private fun getBody(node: SyntaxNode): CodeElement? {
    return node.children()
      .dropWhile { it.type != PyTokenTypes.COLON }
      .drop(1)
      .toCodeElement()
  }

  private fun getIdentifier(node: SyntaxNode): CodeElement? {
    return node.getIdentifier(PyTokenTypes.IDENTIFIER)
  }

  companion object {
    /**
     * Kept in the companion because matchedTypes reads it during construction, and an instance
     * property declared below it would still be null at that point.
     */
    private val assignmentNodeTypes = TokenSet.create(
      PyElementTypes.ASSIGNMENT_EXPRESSION, PyElementTypes.ASSIGNMENT_STATEMENT
    )
  }
}
