/*
 * Supplies the older test-generation parsing setup for JavaScript. It returns a context that
 * bundles a JSX-capable PSI parser, a code-block extractor bound to the given document provider,
 * and the JavaScript language tag.
 */
package ai.grazie.code.features.javascript.test.generation

import ai.grazie.code.features.javascript.codeblock.PsiJavaScriptCodeBlockProvider
import ai.grazie.code.features.test.generation.context.parsing.PsiParsingContext
import ai.grazie.code.features.test.generation.provider.PsiParsingContextProvider
import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.Language
import fleet.com.intellij.javascript.JsxPsiParser

@Deprecated(
    message = "Replaced in favor of `ai.grazie.code.features.javascript.test.generation.v2.JavaScriptPsiParsingContextProvider`",
    replaceWith = ReplaceWith("ai.grazie.code.features.javascript.test.generation.v2.JavaScriptPsiParsingContextProvider")
)
object JavaScriptPsiParsingContextProvider : PsiParsingContextProvider {
    /**
     * Each call builds a new parser and extractor, so contexts share no parser state. The language
     * set here must match the one returned by language() below.
     */
    override fun context(documentProvider: DocumentProvider<*, *>) =
        PsiParsingContext(
            parser = JsxPsiParser(),
            extractor = PsiJavaScriptCodeBlockProvider(documentProvider),
            language = Language.javaScript,
        )

    override fun language(): Language = Language.javaScript
}
