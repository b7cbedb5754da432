/*
 * Builds a Python parsing context from a PythonPsiParser, a code block provider over the caller's
 * document provider, and the python language tag. It is marked deprecated in favour of the v2
 * provider. language() returns the same tag that context() puts into the context.
 */
package ai.grazie.code.features.python.test.generation

import ai.grazie.code.features.python.codeblock.PsiPythonCodeBlockProvider
import ai.grazie.code.features.test.generation.context.parsing.PsiParsingContext
import ai.grazie.code.features.test.generation.provider.PsiParsingContextProvider
import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.Language

import fleet.com.jetbrains.python.PythonPsiParser

import kotlin.ReplaceWith

@Deprecated(
    message = "Replaced in favor of `ai.grazie.code.features.python.test.generation.v2.PythonPsiParsingContextProvider`",
    replaceWith = ReplaceWith("ai.grazie.code.features.python.test.generation.v2.PythonPsiParsingContextProvider"),
)
object PythonPsiParsingContextProvider : PsiParsingContextProvider {

    /**
     * Each call creates a new parser and code block provider, so contexts share nothing and the
     * object itself keeps no state.
     */
    override fun context(documentProvider: DocumentProvider<*, *>): PsiParsingContext = PsiParsingContext(
        PythonPsiParser(),
        PsiPythonCodeBlockProvider(documentProvider),
        Language.python,
    )

    override fun language(): Language = Language.python
}
