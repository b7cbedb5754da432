/*
 * Sealed base for task chat messages whose text content may be null.
 */
package ai.grazie.model.task.library.v2.chat

sealed class TasksChatTextMessage : TasksChatMessage() {
    abstract val content: String?
}
