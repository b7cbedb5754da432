/*
 * Serializable params for the fix task, encoded as {"text": ...}.
 */
package ai.grazie.gen.tasks.text.youtrack.improve.fixComment

import kotlinx.serialization.Serializable

@Serializable
data class TextImproveYoutrackFixTaskParams(val text: String)
