/*
 * Sealed serializable base for stream metadata items, whose content defaults to an empty string.
 */
package ai.grazie.model.task.data

import kotlinx.serialization.Serializable

@Serializable
sealed class TaskStreamMetaData : TaskStreamData() {
    override val content: String = ""
}
