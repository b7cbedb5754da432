package ai.grazie.code.features.common.cli.completion.splitting

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SplitJson(
    val path: String,
    val prefix: String,
    val middle: String,
    val suffix: String,
    @SerialName("code-engine")
    val codeEngine: CodeEngineSplitPayloadJson = CodeEngineSplitPayloadJson.DEFAULT
)
