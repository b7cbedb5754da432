/*
 * Finds, in a JavaScript syntax tree, the identifier nodes that name called functions, for use in
 * RepoMap generation. The class hands Language.javaScript and its three providers to
 * PsiReferenceProvider and supplies getReferenceNodes, which walks every descendant of the given
 * tree and turns each matching call into one identifier node.
 */
package ai.jetbrains.code.features.repomap.cli.references

import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.insight.psi.PsiReferenceProvider
import ai.grazie.code.insight.psi.fleet.SyntaxNodeProvider
import fleet.com.intellij.lang.javascript.BasicJavaScriptStubElementTypes
import fleet.com.intellij.lang.javascript.JSElementTypes
import fleet.com.intellij.lang.javascript.JSTokenTypes
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.descendants
import fleet.com.jetbrains.lang.syntax.findFirstChild
import fleet.com.jetbrains.lang.syntax.findLastChild
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow

/**
 * Implementation of [PsiReferenceProvider] for JavaScript language tuned for RepoMap generation
 */
class JavascriptReferenceProviderForRepoMap<Path>(
  languageProvider: LanguageProvider<Path>,
  documentProvider: DocumentProvider<Path, *>,
  syntaxNodeProvider: SyntaxNodeProvider<Path>
) : PsiReferenceProvider<Path>(
  languageProvider,
  documentProvider,
  Language.javaScript,
  syntaxNodeProvider
) {
  /**
   * For each call expression, takes its first reference-expression child, then that child's last
   * identifier token. A call with no such child, or a reference with no identifier, yields
   * nothing, so each call contributes at most one node. For a.b.c() the last identifier is c, so
   * the callee name, not its qualifier, is returned.
   */
  override fun getReferenceNodes(ast: SyntaxNode): Flow<SyntaxNode> {
    return ast.descendants()
      .filter { it.type == BasicJavaScriptStubElementTypes.CALL_EXPRESSION }
      .mapNotNull { node ->
        node.findFirstChild { it.type == JSElementTypes.REFERENCE_EXPRESSION }
      }
      .mapNotNull { node ->
        node.findLastChild { it.type == JSTokenTypes.IDENTIFIER }
      }
      .asFlow()
  }
}
