/*
 * Parses a Python file's text and yields an ImportedQualifiedName for imports found by walking
 * every descendant of the syntax tree. The internal helpers are called by ImportedNameMapper and
 * the closure classes. They split dotted names, pull an import element's name and alias, build a
 * from-import's source, and recover a statement's import text. ImportElementFilter and
 * ImportedNameMapper are collectors that wrap a downstream collector, so a chain of them lets only
 * import elements reach name extraction.
 */
package ai.grazie.code.features.python.completion.providers

import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.Documents
import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.insight.model.ImportedQualifiedName
import ai.grazie.code.insight.model.ImportsProvider
import ai.grazie.code.insight.psi.elementTypeIn
import ai.grazie.code.insight.psi.fleet.SyntaxNodeProvider

import fleet.com.intellij.psi.tree.TokenSet
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.children
import fleet.com.jetbrains.lang.syntax.descendants
import fleet.com.jetbrains.lang.syntax.findFirstChild
import fleet.com.jetbrains.python.PyElementTypes
import fleet.com.jetbrains.python.PyTokenTypes

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flatMapConcat

class PsiPythonImportsProvider<Path>(
  private val documentProvider: DocumentProvider<Path, *>,
  private val languageProvider: LanguageProvider<Path>,
  private val syntaxNodeProvider: SyntaxNodeProvider<Path>,
) : ImportsProvider<Path> {
  private val language = Language.python

  override suspend fun collectImports(file: Path): Flow<ImportedQualifiedName> {
    // A path with no document text yields an empty flow instead of failing.
    val documentText = Documents.charsByPath(documentProvider, file) ?: return emptyFlow()
    val syntaxNode = syntaxNodeProvider.parse(documentText, language)
    // flatMapConcat collects each node's flow fully before starting the next, so results stay in
    // tree order.
    return syntaxNode.descendants()
      .asFlow()
      .flatMapConcat(PsiPythonImportsProviderCollectImportsClosure2(this))
  }

  override suspend fun isApplicable(path: Path): Boolean =
    languageProvider.language(path) == language

  /**
   * Leading children are dropped by a predicate built from the import and from keywords. Trailing
   * whitespace and end-of-line comments are then trimmed, so `import os  # note` loses its comment
   * and trailing spaces.
   */
  internal fun extractImportContent(node: SyntaxNode): String {
    val beginNodeTypes = TokenSet.create(PyTokenTypes.IMPORT_KEYWORD, PyTokenTypes.FROM_KEYWORD)
    val ignoredNodeTypes =
      TokenSet.create(PyTokenTypes.END_OF_LINE_COMMENT, *PyTokenTypes.WHITESPACE.types)
    val importContentNodes = node.children()
      .dropWhile(PsiPythonImportsProviderExtractImportContentClosure(beginNodeTypes))
      .toList()
      .dropLastWhile { elementTypeIn(it, ignoredNodeTypes) }

    return importContentNodes.joinToString("", transform = PsiPythonImportsProviderExtractImportContentClosure3)
  }

  /**
   * Throws IllegalArgumentException for any node that is not an import element. Returns null when
   * there is no reference expression child. Otherwise it returns the name with its target, and the
   * target is null for a plain `import a`.
   */
  internal fun extractImportElementNameAndTarget(node: SyntaxNode): Pair<SyntaxNode, SyntaxNode?>? {
    require(node.type == PyElementTypes.IMPORT_ELEMENT)
    return node.findFirstChild(PyElementTypes.REFERENCE_EXPRESSION)
      ?.let { Pair(it, node.findFirstChild(PyElementTypes.TARGET_EXPRESSION)) }
  }

  /**
   * Two dot tokens and a reference `pkg.mod` among the kept children give [., ., pkg, mod]. With
   * neither dots nor a reference it returns null.
   */
  internal fun extractFromImportStatementSource(node: SyntaxNode): List<String>? {
    require(node.type == PyElementTypes.FROM_IMPORT_STATEMENT)
    val children = node.children()
      .takeWhile(PsiPythonImportsProviderExtractFromImportStatementSourceBeforeImportClosure)
      .toList()
    val leadingDots = children.count { it.type == PyTokenTypes.DOT }
    val relativeSource = children.firstOrNull { it.type == PyElementTypes.REFERENCE_EXPRESSION }
    // The capacity covers only the dots, and the name parts grow the list beyond it.
    return buildList(capacity = leadingDots) {
      repeat(leadingDots) { add(".") }
      if (relativeSource != null) {
        addAll(toImportedQualifiedNameSource(relativeSource))
      }
    }.takeIf { it.isNotEmpty() }
  }

  /**
   * Splits on every dot, so `os.path` gives [os, path] and an undotted name gives a single
   * element.
   */
  internal fun toImportedQualifiedNameSource(node: SyntaxNode): List<String> {
    return node.text.split('.')
  }
}
