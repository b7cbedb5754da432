/*
 * Serializable task-stream entry whose content is the text passed to its constructor.
 */
package ai.grazie.model.task.data.v3

import kotlinx.serialization.Serializable

@Serializable
data class TaskStreamText(override val content: String) : TaskStreamData()
