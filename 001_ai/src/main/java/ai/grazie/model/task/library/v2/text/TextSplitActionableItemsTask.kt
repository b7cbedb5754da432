/*
 * Describes a task that takes one text input: its fixed name identifies it, and default builds a
 * call whose parameters hold that text.
 */
package ai.grazie.model.task.library.v2.text

import ai.grazie.model.task.exec.TaskCall
import ai.grazie.model.task.exec.TaskParameters
import ai.grazie.model.task.id.TaskName
import ai.grazie.model.task.id.TaskNameDescriptor
import ai.grazie.model.task.id.TaskSchemaDescriptor
import ai.grazie.model.task.library.v2.Default
import ai.grazie.utils.attributes.AttributeDescriptor

object TextSplitActionableItemsTask : TaskNameDescriptor {
    override val name: TaskName = TaskName("text-split-actionable-items")

    /**
     * Tags the name with Default.tag and stores the text under Schema.text, which is the only
     * attribute the schema lists.
     */
    fun default(text: String): TaskCall =
        TaskCall(name.tag(Default.tag), TaskParameters.build { add(Schema.text, text) })

    object Schema : TaskSchemaDescriptor {
        val text: AttributeDescriptor.Text = AttributeDescriptor.Text("text")

        override val all: List<AttributeDescriptor.Text> = listOf(text)
    }
}
