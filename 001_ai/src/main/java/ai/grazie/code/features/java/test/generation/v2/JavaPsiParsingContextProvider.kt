/*
 * Builds the Java parsing context for test generation, generic over the caller's path and document
 * types. Each context call returns a PsiParsingContext fixed to Language.java. That context reuses
 * the given syntax node provider and wraps the document provider in new imports, code-block and
 * package providers.
 */
package ai.grazie.code.features.java.test.generation.v2

import ai.grazie.code.features.java.codeblock.PsiJavaCodeBlockProvider
import ai.grazie.code.features.java.completion.context.providers.PsiJavaImportsProvider
import ai.grazie.code.features.java.completion.context.providers.RegexJavaPackageProvider
import ai.grazie.code.features.test.generation.context.v2.parsing.PsiParsingContext
import ai.grazie.code.features.test.generation.provider.v2.PsiParsingContextProvider
import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.insight.psi.fleet.SyntaxNodeProvider

class JavaPsiParsingContextProvider<Path, Document : Any> : PsiParsingContextProvider<Path, Document> {

    /**
     * The language provider goes only to the imports provider, which also gets the syntax node
     * provider. The code-block and package providers are built from the document provider alone.
     */
    override fun context(
        documentProvider: DocumentProvider<Path, Document>, languageProvider: LanguageProvider<Path>, syntaxNodeProvider: SyntaxNodeProvider<Path>
    ): PsiParsingContext<Path> =
        PsiParsingContext(
            language = Language.java,
            syntaxNodeProvider = syntaxNodeProvider,
            importsProvider = PsiJavaImportsProvider(documentProvider, languageProvider, syntaxNodeProvider),
            codeBlockProvider = PsiJavaCodeBlockProvider(documentProvider),
            packageProvider = RegexJavaPackageProvider(documentProvider),
        )
}
