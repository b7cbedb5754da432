/*
 * Finds the names of called functions in a Go syntax tree for the repository map. The base
 * reference provider is fixed to Go. getReferenceNodes keeps each call expression, steps into its
 * callee reference expression and yields that expression's last identifier as the reference node.
 */
package ai.jetbrains.code.features.repomap.cli.references

import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.insight.psi.PsiReferenceProvider
import ai.grazie.code.insight.psi.fleet.SyntaxNodeProvider

import fleet.com.goide.GoTypes
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.descendants
import fleet.com.jetbrains.lang.syntax.findFirstChild
import fleet.com.jetbrains.lang.syntax.findLastChild

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow

/**
 * Adds only the rule for picking nodes; file, document and syntax lookup stay with the providers
 * passed to the base class.
 */
class GoReferenceProviderForRepoMap<Path>(
    languageProvider: LanguageProvider<Path>,
    documentProvider: DocumentProvider<Path, *>,
    syntaxNodeProvider: SyntaxNodeProvider<Path>
) : PsiReferenceProvider<Path>(
    languageProvider = languageProvider,
    documentProvider = documentProvider,
    language = Language.go,
    syntaxNodeProvider = syntaxNodeProvider
) {

    /**
     * Any call whose callee is not a reference expression, or whose reference has no identifier
     * child, is dropped by mapNotNull rather than causing a failure.
     */
    override fun getReferenceNodes(ast: SyntaxNode): Flow<SyntaxNode> =
        ast.descendants()
            .filter { it.type == GoTypes.CALL_EXPR }
            // Expected structure:
            // callExpr
            //   referenceExpression (first child)
            //     identifier (last child) hit
            //   arguments
            .mapNotNull { callNode ->
                callNode.findFirstChild { it.type == GoTypes.REFERENCE_EXPRESSION }
            }
            .mapNotNull { referenceExpr ->
                referenceExpr.findLastChild { it.type == GoTypes.IDENTIFIER }
            }
            .asFlow()

}
