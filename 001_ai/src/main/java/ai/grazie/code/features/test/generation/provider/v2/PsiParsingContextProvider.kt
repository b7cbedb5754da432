/*
 * Defines the v2 factory for a PsiParsingContext, built from separate document, language and
 * syntax-node providers. All of these share one Path type, so an implementation can serve any path
 * and document representation.
 */
package ai.grazie.code.features.test.generation.provider.v2

import ai.grazie.code.features.test.generation.context.v2.parsing.PsiParsingContext
import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.insight.psi.fleet.SyntaxNodeProvider

public interface PsiParsingContextProvider<Path, Document> {
    public fun context(
        documentProvider: DocumentProvider<Path, Document>,
        languageProvider: LanguageProvider<Path>,
        syntaxNodeProvider: SyntaxNodeProvider<Path>
    ): PsiParsingContext<Path>
}
