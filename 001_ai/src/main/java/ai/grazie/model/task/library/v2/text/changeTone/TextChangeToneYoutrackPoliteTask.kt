/*
 * Gives a tone-change task its fixed name and a builder that wraps one text into a call.
 * Schema.all holds only the text descriptor, which default uses as the parameter key.
 */
package ai.grazie.model.task.library.v2.text.changeTone

import ai.grazie.model.task.exec.TaskCall
import ai.grazie.model.task.exec.TaskParameters
import ai.grazie.model.task.id.TaskName
import ai.grazie.model.task.id.TaskNameDescriptor
import ai.grazie.model.task.id.TaskSchemaDescriptor
import ai.grazie.model.task.library.v2.Default
import ai.grazie.utils.attributes.AttributeDescriptor

object TextChangeToneYoutrackPoliteTask : TaskNameDescriptor {
    override val name: TaskName = TaskName("text-change-tone-youtrack-polite")

    /**
     * The name is tagged with Default.tag before it goes into the call.
     */
    fun default(text: String): TaskCall =
        TaskCall(name.tag(Default.tag), TaskParameters.build { add(Schema.text, text) })

    object Schema : TaskSchemaDescriptor {
        val text: AttributeDescriptor.Text = AttributeDescriptor.Text("text")

        override val all: List<AttributeDescriptor.Text> = listOf(text)
    }
}
