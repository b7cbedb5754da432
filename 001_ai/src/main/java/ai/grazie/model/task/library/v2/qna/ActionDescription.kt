/*
 * Pairs an actionId string with a shortcut string in an immutable kotlinx-serializable data class.
 */
package ai.grazie.model.task.library.v2.qna

import kotlinx.serialization.Serializable

@Serializable
data class ActionDescription(
    val actionId: String,
    val shortcut: String
)
