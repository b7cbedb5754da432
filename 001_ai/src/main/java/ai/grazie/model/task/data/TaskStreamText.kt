/*
 * Serializable stream item that carries a piece of text as its content.
 */
package ai.grazie.model.task.data

import kotlinx.serialization.Serializable

@Serializable
data class TaskStreamText(override val content: String) : TaskStreamData()
