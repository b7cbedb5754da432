/*
 * A stateless singleton supplies Kotlin parsing setup for test generation. Each call to context
 * builds a fresh PsiParsingContext that pairs a new KotlinPsiParser with a code-block extractor
 * bound to the caller's document provider, and tags it as Kotlin.
 */
package ai.grazie.code.features.kotlin.test.generation

import ai.grazie.code.features.kotlin.codeblock.PsiKotlinCodeBlockProvider
import ai.grazie.code.features.test.generation.context.parsing.PsiParsingContext
import ai.grazie.code.features.test.generation.provider.PsiParsingContextProvider
import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.Language

import fleet.org.jetbrains.kotlin.KotlinPsiParser

@Deprecated(
    message = "Replaced in favor of `ai.grazie.code.features.kotlin.test.generation.v2.KotlinPsiParsingContextProvider`",
    replaceWith = ReplaceWith("ai.grazie.code.features.kotlin.test.generation.v2.KotlinPsiParsingContextProvider")
)
object KotlinPsiParsingContextProvider : PsiParsingContextProvider {

    override fun context(documentProvider: DocumentProvider<*, *>): PsiParsingContext = PsiParsingContext(
        parser = KotlinPsiParser(),
        extractor = PsiKotlinCodeBlockProvider(documentProvider),
        language = Language.Kotlin,
    )

    /**
     * This reports the same language that context puts on every context it builds.
     */
    override fun language(): Language = Language.Kotlin
}
