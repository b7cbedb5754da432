/*
 * Declares a tone-change task keyed by a fixed name and builds a call to it from plain text. The
 * nested schema lists text as its single attribute, matching what default puts into the
 * parameters.
 */
package ai.grazie.model.task.library.v2.text.changeTone

import ai.grazie.model.task.exec.TaskCall
import ai.grazie.model.task.exec.TaskParameters
import ai.grazie.model.task.id.TaskName
import ai.grazie.model.task.id.TaskNameDescriptor
import ai.grazie.model.task.id.TaskSchemaDescriptor
import ai.grazie.model.task.library.v2.Default
import ai.grazie.utils.attributes.AttributeDescriptor

object TextChangeToneYoutrackArticleOfficialTask : TaskNameDescriptor {
    override val name: TaskName = TaskName("text-change-tone-youtrack-article-official")

    /**
     * The call targets the Default-tagged form of the name.
     */
    fun default(text: String): TaskCall =
        TaskCall(name.tag(Default.tag), TaskParameters.build { add(Schema.text, text) })

    object Schema : TaskSchemaDescriptor {
        val text: AttributeDescriptor.Text = AttributeDescriptor.Text("text")

        override val all: List<AttributeDescriptor.Text> = listOf(text)
    }
}
