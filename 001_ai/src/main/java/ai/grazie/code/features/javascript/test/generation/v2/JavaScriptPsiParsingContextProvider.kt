/*
 * Builds the v2 JavaScript test-generation parsing context. Unlike the older provider, it owns no
 * parser and takes syntax nodes from the supplied provider. The document provider feeds both the
 * imports provider and the code-block provider. The syntax-node provider is shared by the context
 * and the imports provider.
 */
package ai.grazie.code.features.javascript.test.generation.v2

import ai.grazie.code.features.javascript.codeblock.PsiJavaScriptCodeBlockProvider
import ai.grazie.code.features.javascript.completion.context.providers.PsiJavaScriptImportsProvider
import ai.grazie.code.features.test.generation.context.v2.parsing.PsiParsingContext
import ai.grazie.code.features.test.generation.provider.v2.PsiParsingContextProvider
import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.insight.psi.fleet.SyntaxNodeProvider

/**
 * Generic over path and document types so that it fits any DocumentProvider pairing; it holds no
 * state of its own.
 */
class JavaScriptPsiParsingContextProvider<Path, Document> : PsiParsingContextProvider<Path, Document> {
    override fun context(
        documentProvider: DocumentProvider<Path, Document>,
        languageProvider: LanguageProvider<Path>,
        syntaxNodeProvider: SyntaxNodeProvider<Path>,
    ) =
        PsiParsingContext(
            language = Language.javaScript,
            syntaxNodeProvider = syntaxNodeProvider,
            importsProvider = PsiJavaScriptImportsProvider(
                documentProvider,
                languageProvider,
                syntaxNodeProvider,
            ),
            codeBlockProvider = PsiJavaScriptCodeBlockProvider(documentProvider),
        )
}
