/*
 * Builds the Python parsing context for generic path and document types. It wires the python
 * language tag, the given syntax node provider, an imports provider and a code block provider into
 * one PsiParsingContext. The syntax node provider is passed both into the context and into the
 * imports provider, so both read the same syntax trees.
 */
package ai.grazie.code.features.python.test.generation.v2

import ai.grazie.code.features.python.codeblock.PsiPythonCodeBlockProvider
import ai.grazie.code.features.python.completion.providers.PsiPythonImportsProvider
import ai.grazie.code.features.test.generation.context.v2.parsing.PsiParsingContext
import ai.grazie.code.features.test.generation.provider.v2.PsiParsingContextProvider
import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.insight.psi.fleet.SyntaxNodeProvider

class PythonPsiParsingContextProvider<Path, Document> : PsiParsingContextProvider<Path, Document> {
    /**
     * Creates new imports and code block providers on every call; the class holds no state between
     * calls.
     */
    override fun context(
        documentProvider: DocumentProvider<Path, Document>,
        languageProvider: LanguageProvider<Path>,
        syntaxNodeProvider: SyntaxNodeProvider<Path>
    ): PsiParsingContext<Path> = PsiParsingContext(
        Language.python,
        syntaxNodeProvider,
        PsiPythonImportsProvider(documentProvider, languageProvider, syntaxNodeProvider),
        PsiPythonCodeBlockProvider(documentProvider),
    )
}
