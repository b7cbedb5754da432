/*
 * Sealed serializable base for task-stream metadata entries; their content defaults to an empty
 * string rather than carrying text.
 */
package ai.grazie.model.task.data.v3

import kotlinx.serialization.Serializable

@Serializable
sealed class TaskStreamMetaData : TaskStreamData() {
  override val content: String = ""
}
