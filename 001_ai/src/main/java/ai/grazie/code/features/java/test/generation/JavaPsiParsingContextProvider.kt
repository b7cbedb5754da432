/*
 * Builds the Java parsing setup for test generation. Each context call returns a PsiParsingContext
 * that pairs a JavaPsiParser with a Java code-block extractor over the given document provider,
 * tagged with Language.java.
 */
package ai.grazie.code.features.java.test.generation

import ai.grazie.code.features.java.JavaPsiParser
import ai.grazie.code.features.java.codeblock.PsiJavaCodeBlockProvider
import ai.grazie.code.features.test.generation.context.parsing.PsiParsingContext
import ai.grazie.code.features.test.generation.provider.PsiParsingContextProvider
import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.Language

@Deprecated("Replaced in favor of `ai.grazie.code.features.java.test.generation.v2.JavaPsiParsingContextProvider`",
    ReplaceWith("ai.grazie.code.features.java.test.generation.v2.JavaPsiParsingContextProvider")
)
object JavaPsiParsingContextProvider : PsiParsingContextProvider {
    /**
     * A new parser and extractor are created on every call. Only the document provider is passed
     * through from the caller.
     */
    override fun context(documentProvider: DocumentProvider<*, *>): PsiParsingContext =
        PsiParsingContext(
            parser = JavaPsiParser(),
            extractor = PsiJavaCodeBlockProvider(documentProvider),
            language = Language.java,
        )

    override fun language(): Language = Language.java
}
