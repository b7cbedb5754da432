/*
 * Reads a file's text, parses it as JavaScript and walks every descendant node, keeping those
 * whose element type is an ES module or CommonJS import type. Each kept node goes to the matching
 * parser, and the results are flattened into one flow. The two parsers are created on first use
 * and reused on later calls.
 */
package ai.grazie.code.features.javascript.completion.context.providers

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
import fleet.com.jetbrains.lang.syntax.descendants
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.emptyFlow

/**
 * Collects imports of JavaScript files, handling both ES module and CommonJS import forms.
 */
class PsiJavaScriptImportsProvider<Path>(
  private val documentProvider: DocumentProvider<Path, *>,
  private val languageProvider: LanguageProvider<Path>,
  private val syntaxNodeProvider: SyntaxNodeProvider<Path>,
) : ImportsProvider<Path> {

  private val language: Language = Language.javaScript
  private val esModuleImportsParser: PsiEsModuleImportsParser by lazy { PsiEsModuleImportsParser() }
  private val commonJsImportsParser: PsiCommonJsImportsParser by lazy { PsiCommonJsImportsParser() }
  private val commonJsImportNodeTypes: TokenSet = PsiCommonJsImportsParser.commonJsImportNodeTypes
  /**
   * This is the union of both parsers' node types, used as the cheap prefilter in collectImports
   * and again in extractImports.
   */
  internal val matchedTypes: TokenSet = TokenSet.create(
    *PsiEsModuleImportsParser.esModuleImportNodeTypes.types,
    *commonJsImportNodeTypes.types,
  )

  override suspend fun collectImports(file: Path): Flow<ImportedQualifiedName> {
    // A path with no document text yields an empty flow without parsing.
    val documentText = Documents.charsByPath(documentProvider, file) ?: return emptyFlow()
    val syntaxNode = syntaxNodeProvider.parse(documentText, language)
    return syntaxNode.descendants()
      .filter { elementTypeIn(it, matchedTypes) }
      .mapNotNull { extractImports(it) }
      .flatten()
      .asFlow()
  }

  override suspend fun isApplicable(path: Path): Boolean = languageProvider.language(path) == language

  internal fun extractImports(node: SyntaxNode): List<ImportedQualifiedName>? {
    // This repeats the prefilter so that a direct call with an unrelated node returns null.
    if (!elementTypeIn(node, matchedTypes)) return null
    return when {
      // The ES module check runs first, so a node accepted by both checks is parsed as an ES
      // module import.
      PsiEsModuleImportsParser.isImport(node) -> {
        esModuleImportsParser.parse(node)
      }
      elementTypeIn(node, commonJsImportNodeTypes) -> {
        commonJsImportsParser.parse(node)
      }
      else -> {
        // This covers an ES module node type that isImport rejects; mapNotNull in collectImports
        // drops the null.
        null
      }
    }
  }
}
