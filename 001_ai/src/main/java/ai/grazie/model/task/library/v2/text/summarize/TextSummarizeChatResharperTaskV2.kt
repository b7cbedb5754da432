/*
 * Declares a task name with a schema that lists no attributes, and offers no helper to build calls
 * to it.
 */
package ai.grazie.model.task.library.v2.text.summarize

import ai.grazie.model.task.id.TaskName
import ai.grazie.model.task.id.TaskNameDescriptor
import ai.grazie.model.task.id.TaskSchemaDescriptor
import ai.grazie.utils.attributes.AttributeDescriptor

object TextSummarizeChatResharperTaskV2 : TaskNameDescriptor {
    override val name: TaskName = TaskName("text-summarize-chat-resharper-v2")

    object Schema : TaskSchemaDescriptor {
        // An empty list, so code reading all finds no parameters to fill.
        override val all: List<AttributeDescriptor<*, *, *>> = emptyList()
    }
}
