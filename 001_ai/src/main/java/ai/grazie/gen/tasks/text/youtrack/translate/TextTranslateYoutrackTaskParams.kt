package ai.grazie.gen.tasks.text.youtrack.translate

import kotlinx.serialization.Serializable

/**
 * parameters for text translation task in YouTrack
 * @property text text for translation
 * @property lang language for translation
 */
@Serializable
data class TextTranslateYoutrackTaskParams(
    val text: String,
    val lang: String,
)
