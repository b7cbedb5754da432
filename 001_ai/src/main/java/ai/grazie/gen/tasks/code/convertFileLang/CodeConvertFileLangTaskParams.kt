package ai.grazie.gen.tasks.code.convertFileLang

import kotlinx.serialization.Serializable

/**
 * Convert provided file from {@link sourceLang} to {@link targetLang}.
 * Params:
 *   * sourceLang - Mandatory. Source programming language, e.g. python3.
 *   * targetLang - Mandatory. Target programming language, e.g. java8.
 *   * file - Mandatory. Source programming language file, full contents.
 */
@Serializable
data class CodeConvertFileLangTaskParams(val sourceLang: String, val targetLang: String, val file: String)
