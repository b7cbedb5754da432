/*
 * Finds, in a Kotlin syntax tree, the identifier nodes that name called functions, for use in
 * RepoMap generation. It passes Language.kotlin and the three providers to PsiReferenceProvider
 * and follows the same call-to-identifier walk as the JavaScript provider, using Kotlin node and
 * token types.
 */
package ai.jetbrains.code.features.repomap.cli.references

import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.insight.psi.PsiReferenceProvider
import ai.grazie.code.insight.psi.fleet.SyntaxNodeProvider
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.descendants
import fleet.com.jetbrains.lang.syntax.findFirstChild
import fleet.com.jetbrains.lang.syntax.findLastChild
import fleet.org.jetbrains.kotlin.KtNodeTypes
import fleet.org.jetbrains.kotlin.lexer.KtTokens
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow

/**
 * Implementation of [PsiReferenceProvider] for Kotlin language oriented for RepoMap generation
 */
class KotlinReferenceProviderForRepoMap<Path>(
  languageProvider: LanguageProvider<Path>,
  documentProvider: DocumentProvider<Path, *>,
  syntaxNodeProvider: SyntaxNodeProvider<Path>
) : PsiReferenceProvider<Path>(
  languageProvider,
  documentProvider,
  Language.kotlin,
  syntaxNodeProvider
) {
  /**
   * Each call expression contributes at most one node: the last identifier of its first
   * reference-expression child. Calls with no reference-expression child are skipped. In foo(x)
   * that child is foo, so foo is the node returned.
   */
  override fun getReferenceNodes(ast: SyntaxNode): Flow<SyntaxNode> {
    return ast.descendants()
      .filter { it.type == KtNodeTypes.CALL_EXPRESSION }
      .mapNotNull { node ->
        node.findFirstChild { it.type == KtNodeTypes.REFERENCE_EXPRESSION }
      }
      .mapNotNull { node ->
        node.findLastChild { it.type == KtTokens.IDENTIFIER }
      }
      .asFlow()
  }
}
