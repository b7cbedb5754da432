package ai.jetbrains.code.features.repomap.cli.references

import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.insight.psi.PsiReferenceProvider
import ai.grazie.code.insight.psi.fleet.SyntaxNodeProvider

import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.descendants
import fleet.com.jetbrains.lang.syntax.findLastChild

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow

import org.rust.lang.core.psi.RsElementTypes

/**
 * Rust reference provider that reports call sites, bound to Language.rust.
 */
class RustReferenceProviderForRepoMap<Path : Any>(
    languageProvider: LanguageProvider<Path>,
    documentProvider: DocumentProvider<Path, *>,
    syntaxNodeProvider: SyntaxNodeProvider<Path>
) : PsiReferenceProvider<Path>(
    languageProvider, documentProvider, Language.rust, syntaxNodeProvider,
) {
    /**
     * This looks for the identifier under the call node's path expression and its path.
     * Calls with no such identifier are skipped,
     * so an empty file or one with no calls yields an empty flow.
     */
    override fun getReferenceNodes(ast: SyntaxNode): Flow<SyntaxNode> {
        return ast
            .descendants()
            .filter { it.type == RsElementTypes.CALL_EXPR }
            .mapNotNull { referenceExpr ->
                referenceExpr.findLastChild { it.type == RsElementTypes.PATH_EXPR }
                    ?.findLastChild { it.type == RsElementTypes.PATH }
                    ?.findLastChild { it.type == RsElementTypes.IDENTIFIER }
            }
            .asFlow()
    }
}
