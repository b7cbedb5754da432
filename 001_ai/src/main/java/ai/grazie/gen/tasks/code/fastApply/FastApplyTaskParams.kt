/*
 * Holds the two strings sent with a fast-apply call, encoded under the snake_case keys
 * original_code and update_snippet.
 */
package ai.grazie.gen.tasks.code.fastApply

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class FastApplyTaskParams(
    /**
     * The original code
     */
    @SerialName("original_code")
    val originalCode: String,
    /**
     * The update snippet
     */
    @SerialName("update_snippet")
    val updateSnippet: String,
)
