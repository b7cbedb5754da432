/*
 * Declares the older contract for building a PsiParsingContext from a document provider and
 * reporting the Language it parses. The v2 interface of the same name replaces it and also takes
 * language and syntax-node providers.
 */
package ai.grazie.code.features.test.generation.provider

import ai.grazie.code.features.test.generation.context.parsing.PsiParsingContext
import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.Language

import kotlin.ReplaceWith

@Deprecated(
    message = "Replaced in favor of `ai.grazie.code.features.test.generation.provider.v2.PsiParsingContextProvider`",
    replaceWith = ReplaceWith(
        expression = "ai.grazie.code.features.test.generation.provider.v2.PsiParsingContextProvider"
    )
)
public interface PsiParsingContextProvider {
    public fun context(documentProvider: DocumentProvider<*, *>): PsiParsingContext
    public fun language(): Language
}
