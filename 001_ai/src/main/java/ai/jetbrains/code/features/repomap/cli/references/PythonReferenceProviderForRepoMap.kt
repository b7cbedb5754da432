/*
 * Collects the called names in a Python syntax tree as identifier nodes. Each call expression is
 * kept only if it has a reference expression child, and only that child's last identifier is
 * emitted, so the output is one node per resolvable call.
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
import fleet.com.jetbrains.python.PyElementTypes
import fleet.com.jetbrains.python.PyTokenTypes

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow

/**
 * Fixes the language to Language.python and hands the three providers to PsiReferenceProvider
 * unchanged.
 */
class PythonReferenceProviderForRepoMap<Path : Any>(
    languageProvider: LanguageProvider<Path>,
    documentProvider: DocumentProvider<Path, *>,
    syntaxNodeProvider: SyntaxNodeProvider<Path>
) : PsiReferenceProvider<Path>(
    languageProvider, documentProvider, Language.python, syntaxNodeProvider
) {
    override fun getReferenceNodes(ast: SyntaxNode): Flow<SyntaxNode> {
        // For os.path.join(a), the callee's last identifier is join. A call like f()(x) has no
        // reference expression callee and is skipped, though its inner f() still counts.
        return ast
            .descendants()
            .filter { it.type == PyElementTypes.CALL_EXPRESSION }
            .mapNotNull { callNode ->
                callNode.findFirstChild { it.type == PyElementTypes.REFERENCE_EXPRESSION }
            }
            .mapNotNull { referenceExpr ->
                referenceExpr.findLastChild { it.type == PyTokenTypes.IDENTIFIER }
            }
            .asFlow()
    }
}
