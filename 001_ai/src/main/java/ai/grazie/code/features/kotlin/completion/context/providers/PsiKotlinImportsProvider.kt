/*
 * Turns a Kotlin file into a flow of imported qualified names by parsing the document text and
 * reading import directives from the syntax tree. collectImports loads and parses the file, then
 * flattens per-node lists built from its descendants into a flow. extractImports builds such a
 * list for an import-list node by handing each import directive to extractImport. extractImport
 * uses splitByComponents to split the dotted reference into a source path and a symbol, and also
 * records any alias and the raw import text.
 */
package ai.grazie.code.features.kotlin.completion.context.providers

import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.Documents
import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.insight.model.ImportedQualifiedName
import ai.grazie.code.insight.model.ImportsProvider
import ai.grazie.code.insight.psi.elementTypeIn
import ai.grazie.code.insight.psi.fleet.SyntaxNodeProvider
import ai.grazie.code.insight.psi.getTextAsStr
import fleet.com.intellij.psi.tree.TokenSet
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.children
import fleet.com.jetbrains.lang.syntax.descendants
import fleet.com.jetbrains.lang.syntax.findFirstChild
import fleet.com.jetbrains.lang.syntax.findLastChild
import fleet.org.jetbrains.kotlin.KtNodeTypes
import fleet.org.jetbrains.kotlin.lexer.KtTokens
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.emptyFlow

public class PsiKotlinImportsProvider<Path>(
  private val documentProvider: DocumentProvider<Path, *>,
  private val languageProvider: LanguageProvider<Path>,
  private val syntaxNodeProvider: SyntaxNodeProvider<Path>,
) : ImportsProvider<Path> {
  private val language: Language = Language.kotlin
  private val matchedTypes = TokenSet.create(KtNodeTypes.IMPORT_DIRECTIVE)
  /**
   * Tokens trimmed from the end of a directive, so trailing semicolons, whitespace or comments
   * belong neither to the reference nor to the raw text.
   */
  private val ignoredTypes = TokenSet.create(KtTokens.SEMICOLON, *KtTokens.WHITESPACES.types, *KtTokens.COMMENTS.types)

  override suspend fun isApplicable(path: Path): Boolean = languageProvider.language(path) == language

  override suspend fun collectImports(file: Path): Flow<ImportedQualifiedName> {
    // A path with no readable document gives an empty flow, not an error.
    val documentText = Documents.charsByPath(documentProvider, file) ?: return emptyFlow()
    val syntaxNode = syntaxNodeProvider.parse(documentText, language)

    return syntaxNode.descendants()
      .filter(PsiKotlinImportsProviderCollectImportsImportListsClosure)
      .map(PsiKotlinImportsProviderCollectImportsImportsClosure(this))
      .flatten()
      .asFlow()
  }

  internal fun extractImports(node: SyntaxNode): List<ImportedQualifiedName> {
    // Any node may be passed in; only an import list yields entries, and every other node gives an
    // empty list.
    if (node.type != KtNodeTypes.IMPORT_LIST) return emptyList()

    return node.children().filter { it.elementTypeIn(matchedTypes) }
      .mapNotNull(::extractImport)
      .toList()
  }

  @Suppress("ReturnCount")
  private fun extractImport(node: SyntaxNode): ImportedQualifiedName? {
    if (!node.elementTypeIn(matchedTypes)) return null

    // Skips the keyword and everything before the first dotted expression, then trims ignored
    // tokens from the tail.
    val reference = node.children().toList().dropWhile { it.type != KtNodeTypes.DOT_QUALIFIED_EXPRESSION }
      .dropLastWhile { it.elementTypeIn(ignoredTypes) }

    // A single-segment import such as `import foo` has no dotted expression and is dropped.
    if (reference.none { it.type == KtNodeTypes.DOT_QUALIFIED_EXPRESSION }) return null

    // A star import is recognised by a DOT token and a MUL token both appearing in the reference.
    val isAsteriskImport = reference.any { it.type == KtTokens.DOT } && reference.any { it.type == KtTokens.MUL }

    val qualifiedName = reference.firstOrNull { it.type == KtNodeTypes.DOT_QUALIFIED_EXPRESSION }
    val components = qualifiedName?.splitByComponents() ?: return null

    // For `a.b.C` this gives source [a, b] and symbol C; for `a.b.*` the source keeps every part,
    // [a, b], and the symbol is "*".
    val (source, symbol) = if (isAsteriskImport) {
      components to "*"
    } else {
      components.dropLast(1) to components.lastOrNull()
    }

    if (source.isEmpty() || symbol == null) return null

    // Raw text runs from the import keyword to the last meaningful token; if that is blank, the
    // whole node text is used instead.
    val rawContent = node.children().toList()
      .dropWhile { it.type != KtTokens.IMPORT_KEYWORD }
      .dropLastWhile { it.elementTypeIn(ignoredTypes) }
      .joinToString("", transform = PsiKotlinImportsProviderExtractImportContentClosure3)
      .ifBlank { getTextAsStr(node) }
      .trim()

    val alias = reference.firstOrNull { it.type == KtNodeTypes.IMPORT_ALIAS }
    return if (alias != null) {
      // An alias with no identifier drops the whole import rather than returning it without an
      // alias.
      val aliasIdentifier = alias.findFirstChild(KtTokens.IDENTIFIER) ?: return null
      ImportedQualifiedName(source, symbol, getTextAsStr(aliasIdentifier), rawContent)
    } else ImportedQualifiedName(source, symbol, null, rawContent)
  }

  /**
   * Walks nested dotted expressions from the outside in, taking the rightmost name at each level.
   * For `a.b.C` it collects C, then b, then the bare reference a, and the reversal gives [a, b,
   * C].
   */
  private fun SyntaxNode.splitByComponents(): List<String>? {
    if (type != KtNodeTypes.DOT_QUALIFIED_EXPRESSION) return null

    var currentNode: SyntaxNode? = this
    val importParts = mutableListOf<String>()
    while (currentNode != null) {
      val hasDotExpression = currentNode.children().any { it.type == KtNodeTypes.DOT_QUALIFIED_EXPRESSION }
      val partNode: SyntaxNode?
      val nextNode: SyntaxNode?
      if (hasDotExpression) {
        partNode = currentNode.findFirstChild(KtNodeTypes.REFERENCE_EXPRESSION)
        nextNode = currentNode.findFirstChild(KtNodeTypes.DOT_QUALIFIED_EXPRESSION)
      } else {
        // The innermost dotted expression holds two references, for example a and b, so the right
        // one is taken here and the left one becomes the next node.
        partNode = if (currentNode.children().count { it.type == KtNodeTypes.REFERENCE_EXPRESSION } > 1) {
          currentNode.findLastChild(KtNodeTypes.REFERENCE_EXPRESSION)
        } else {
          currentNode
        }

        // On a bare reference this finds no child reference, so the next node is null and the loop
        // ends.
        nextNode = currentNode.findFirstChild(KtNodeTypes.REFERENCE_EXPRESSION)
      }

      // Any part without an identifier makes the whole split return null.
      val identifier = partNode?.findFirstChild(KtTokens.IDENTIFIER) ?: return null

      importParts.add(getTextAsStr(identifier))

      currentNode = nextNode
    }

    // Parts are collected from the innermost qualifier outwards
    importParts.reverse()
    return importParts
  }
}
