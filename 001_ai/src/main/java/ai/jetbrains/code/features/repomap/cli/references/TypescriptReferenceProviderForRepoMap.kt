/*
 * Collects the called names in a TypeScript syntax tree as identifier nodes. It keeps each call
 * expression that has a reference expression child and takes that reference's last identifier
 * token. Calls without either are dropped, so a tree with no such calls gives an empty flow.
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
 * Fixes the language to Language.typeScript and passes the three providers to PsiReferenceProvider
 * as given.
 */
class TypescriptReferenceProviderForRepoMap<Path : Any>(
    languageProvider: LanguageProvider<Path>,
    documentProvider: DocumentProvider<Path, *>,
    syntaxNodeProvider: SyntaxNodeProvider<Path>,
) : PsiReferenceProvider<Path>(languageProvider, documentProvider, Language.typeScript, syntaxNodeProvider) {
    override fun getReferenceNodes(ast: SyntaxNode): Flow<SyntaxNode> {
        // Taking the last identifier picks the member name, so this.service.load() yields load. A
        // callee that is itself a call, as in make()(), has no reference expression child and is
        // skipped.
        return ast
            .descendants()
            .filter { it.type == BasicJavaScriptStubElementTypes.CALL_EXPRESSION }
            .mapNotNull { callNode ->
                callNode.findFirstChild { it.type == JSElementTypes.REFERENCE_EXPRESSION }
            }
            .mapNotNull { referenceExpr ->
                referenceExpr.findLastChild { it.type == JSTokenTypes.IDENTIFIER }
            }
            .asFlow()
    }
}
