/*
 * Holds a file path, its prefix, middle and suffix text, context items and a code-engine payload
 * as one serializable JSON record.
 */
package ai.grazie.code.features.common.cli.completion.context

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The JSON keys "contexts" and "code-engine" are fixed by SerialName, so renaming those two
 * properties keeps the JSON format unchanged.
 */
@Serializable
internal data class SplitAndContextJson(
    val path: String,
    val prefix: String,
    val middle: String,
    val suffix: String,
    @SerialName("contexts") val contextItems: List<ContextItemJson>,
    @SerialName("code-engine") val codeEngine: CodeEngineSplitAndContextPayloadJson,
)
