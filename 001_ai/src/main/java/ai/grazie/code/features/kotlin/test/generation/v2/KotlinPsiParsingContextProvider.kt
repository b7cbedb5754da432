/*
 * Builds a Kotlin parsing context for test generation that is generic over the path and document
 * types, so the caller picks the file model. Each context call wires new imports, code-block and
 * package providers around the caller's document provider. The imports provider also takes the
 * language and syntax node providers, and the same syntax node provider goes into the context
 * itself.
 */
package ai.grazie.code.features.kotlin.test.generation.v2

import ai.grazie.code.features.kotlin.codeblock.PsiKotlinCodeBlockProvider
import ai.grazie.code.features.kotlin.completion.context.providers.PsiKotlinImportsProvider
import ai.grazie.code.features.kotlin.completion.context.providers.RegexKotlinPackageProvider
import ai.grazie.code.features.test.generation.context.v2.parsing.PsiParsingContext
import ai.grazie.code.features.test.generation.provider.v2.PsiParsingContextProvider
import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.insight.psi.fleet.SyntaxNodeProvider

class KotlinPsiParsingContextProvider<Path : Any, Document> : PsiParsingContextProvider<Path, Document> {

    /**
     * No parser is constructed here, since the context and the imports provider get syntax nodes
     * from the caller's syntaxNodeProvider. New providers are created on every call, so none of
     * them are shared between contexts.
     */
    override fun context(
        documentProvider: DocumentProvider<Path, Document>,
        languageProvider: LanguageProvider<Path>,
        syntaxNodeProvider: SyntaxNodeProvider<Path>,
    ): PsiParsingContext<Path> = PsiParsingContext(
        language = Language.Kotlin,
        syntaxNodeProvider = syntaxNodeProvider,
        importsProvider = PsiKotlinImportsProvider(
            documentProvider = documentProvider,
            languageProvider = languageProvider,
            syntaxNodeProvider = syntaxNodeProvider,
        ),
        codeBlockProvider = PsiKotlinCodeBlockProvider(documentProvider),
        packageProvider = RegexKotlinPackageProvider(documentProvider),
    )
}
