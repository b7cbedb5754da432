package ai.grazie.gen.tasks.code.convertSnippetLang

import kotlinx.serialization.Serializable

/** Task 'code-convert-snippet-lang' parameters. */
@Serializable
data class CodeConvertSnippetLangTaskParams(
    val sourceLang: String,
    val targetLang: String,
    val snippet: String,
)
