package ai.grazie.model.task.library.v2

import ai.grazie.model.task.id.TaskTag
import ai.grazie.model.task.id.TaskTagDescriptor

/** The tag the v2 task descriptors call their tasks with. */
object Default : TaskTagDescriptor.Stable {
    /**
     * Sent as the string default, the part after the colon in a task id.
     */
    override val tag: TaskTag = TaskTag("default")
}
