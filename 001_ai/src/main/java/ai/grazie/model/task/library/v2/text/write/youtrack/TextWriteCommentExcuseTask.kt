/*
 * Describes one task by a fixed name and a schema holding one text attribute, and builds calls to
 * it that carry the given text under that attribute.
 */
package ai.grazie.model.task.library.v2.text.write.youtrack

import ai.grazie.model.task.exec.TaskCall
import ai.grazie.model.task.exec.TaskParameters
import ai.grazie.model.task.id.TaskName
import ai.grazie.model.task.id.TaskNameDescriptor
import ai.grazie.model.task.id.TaskSchemaDescriptor
import ai.grazie.model.task.library.v2.Default
import ai.grazie.utils.attributes.AttributeDescriptor

object TextWriteCommentExcuseTask : TaskNameDescriptor {
    override val name: TaskName = TaskName("text-write-youtrack-comment-excuse")

    object Schema : TaskSchemaDescriptor {
        val text: AttributeDescriptor.Text = AttributeDescriptor.Text(name = "text")

        // Lists only the single attribute, so default fills every listed parameter.
        override val all: List<AttributeDescriptor.Text> = listOf(text)
    }

    fun default(text: String) = TaskCall(name.tag(Default.tag), TaskParameters.build {
        add(Schema.text, text)
    })
}
