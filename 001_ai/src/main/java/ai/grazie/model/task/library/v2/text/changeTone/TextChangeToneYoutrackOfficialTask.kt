/*
 * Identifies a tone-change task by a fixed name and builds its call from one string. Schema
 * exposes text as its only attribute, and default stores the string under that descriptor.
 */
package ai.grazie.model.task.library.v2.text.changeTone

import ai.grazie.model.task.exec.TaskCall
import ai.grazie.model.task.exec.TaskParameters
import ai.grazie.model.task.id.TaskName
import ai.grazie.model.task.id.TaskNameDescriptor
import ai.grazie.model.task.id.TaskSchemaDescriptor
import ai.grazie.model.task.library.v2.Default
import ai.grazie.utils.attributes.AttributeDescriptor

object TextChangeToneYoutrackOfficialTask : TaskNameDescriptor {
    override val name: TaskName = TaskName("text-change-tone-youtrack-official")

    /**
     * Pairs the Default-tagged name with parameters built from the single text attribute.
     */
    fun default(text: String): TaskCall =
        TaskCall(name.tag(Default.tag), TaskParameters.build { add(Schema.text, text) })

    object Schema : TaskSchemaDescriptor {
        val text: AttributeDescriptor.Text = AttributeDescriptor.Text("text")

        override val all: List<AttributeDescriptor.Text> = listOf(text)
    }
}
