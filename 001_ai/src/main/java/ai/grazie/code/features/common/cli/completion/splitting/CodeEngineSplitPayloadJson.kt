/*
 * Serializable record of how a code-engine split was made: split type, end strategy, language,
 * engine version and optional postprocessing, with hyphenated JSON keys for two fields.
 */
package ai.grazie.code.features.common.cli.completion.splitting

import ai.grazie.code.files.model.Language
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CodeEngineSplitPayloadJson(
    val type: String,
    @SerialName("end-type")
    val endType: SplittingEndStrategy?,
    val language: String,
    @SerialName("ce-version")
    val codeEngineVersion: String,
    val postprocessing: String? = null,
) {
  companion object {
    /**
     * Fallback payload with unknown type, language and version, the All end strategy and no
     * postprocessing.
     */
    val DEFAULT = CodeEngineSplitPayloadJson(
        type = SplittingStrategy.Unknown.id,
        endType = SplittingEndStrategy.All,
        language = Language.unknown.name,
        codeEngineVersion = "Unknown"
    )
  }
}
