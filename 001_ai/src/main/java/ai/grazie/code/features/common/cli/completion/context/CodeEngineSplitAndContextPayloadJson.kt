/*
 * Serializable code-engine metadata for one split: its type, language, engine version,
 * context-collection time under duration-ms, and a failed flag defaulting to false.
 */
package ai.grazie.code.features.common.cli.completion.context

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CodeEngineSplitAndContextPayloadJson(
    val type: String,
    val language: String,
    @SerialName("ce-version")
    val codeEngineVersion: String,
    @SerialName("duration-ms")
    val collectingContextDurationMs: Long,
    val failed: Boolean = false,
)
