/*
 * Names a tone-change task and turns a text into a call for it. Default fills the parameters with
 * one entry under Schema.text, the same descriptor that Schema.all returns as its whole list.
 */
package ai.grazie.model.task.library.v2.text.changeTone

import ai.grazie.model.task.exec.TaskCall
import ai.grazie.model.task.exec.TaskParameters
import ai.grazie.model.task.id.TaskName
import ai.grazie.model.task.id.TaskNameDescriptor
import ai.grazie.model.task.id.TaskSchemaDescriptor
import ai.grazie.model.task.library.v2.Default
import ai.grazie.utils.attributes.AttributeDescriptor

object TextChangeToneYoutrackArticlePoliteTask : TaskNameDescriptor {
    override val name: TaskName = TaskName("text-change-tone-youtrack-article-polite")

    /**
     * The resulting call is addressed to the name tagged with Default.tag.
     */
    fun default(text: String): TaskCall =
        TaskCall(name.tag(Default.tag), TaskParameters.build { add(Schema.text, text) })

    object Schema : TaskSchemaDescriptor {
        val text: AttributeDescriptor.Text = AttributeDescriptor.Text("text")

        override val all: List<AttributeDescriptor.Text> = listOf(text)
    }
}
