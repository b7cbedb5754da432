/*
 * Describes one task by a fixed name and a schema with a single text attribute, and builds calls
 * to it whose parameters carry the given text under that attribute.
 */
package ai.grazie.model.task.library.v2.text.improve

import ai.grazie.model.task.exec.TaskCall
import ai.grazie.model.task.exec.TaskParameters
import ai.grazie.model.task.id.TaskName
import ai.grazie.model.task.id.TaskNameDescriptor
import ai.grazie.model.task.id.TaskSchemaDescriptor
import ai.grazie.model.task.library.v2.Default
import ai.grazie.utils.attributes.AttributeDescriptor

object TextImproveYoutrackFixTask : TaskNameDescriptor {
    override val name: TaskName = TaskName("text-improve-youtrack-fix")

    object Schema : TaskSchemaDescriptor {
        val text = AttributeDescriptor.Text(name = "text")

        override val all: List<AttributeDescriptor.Text> = listOf(text)
    }

    /**
     * Builds a call under the task name tagged with Default.tag, whose only parameter is the text.
     */
    fun default(text: String) = TaskCall(name.tag(Default.tag), TaskParameters.build {
        add(Schema.text, text)
    })
}
