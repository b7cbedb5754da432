/*
 * Serializable parameters for a translation task: input text plus source and target language
 * strings.
 */
package ai.grazie.gen.tasks.text.translate

import kotlinx.serialization.Serializable

@Serializable
public data class TextTranslateV2TaskParams(
    val text: String,
    val fromLang: String,
    val toLang: String,
)
