/*
 * Describes a task by a fixed name and a schema of two text attributes, content and lang, and
 * builds calls whose parameters hold both values.
 */
package ai.grazie.model.task.library.v2.text.summarize

import ai.grazie.model.task.exec.TaskCall
import ai.grazie.model.task.exec.TaskParameters
import ai.grazie.model.task.id.TaskName
import ai.grazie.model.task.id.TaskNameDescriptor
import ai.grazie.model.task.id.TaskSchemaDescriptor
import ai.grazie.model.task.library.v2.Default
import ai.grazie.utils.attributes.AttributeDescriptor

object TextSummarizeYoutrackArticleTask : TaskNameDescriptor {
    override val name: TaskName = TaskName("text-summarize-youtrack-article")

    object Schema : TaskSchemaDescriptor {
        val content: AttributeDescriptor.Text = AttributeDescriptor.Text(name = "content")
        val lang: AttributeDescriptor.Text = AttributeDescriptor.Text(name = "lang")

        // Lists content and then lang, the same two descriptors that default fills.
        override val all: List<AttributeDescriptor.Text> = listOf(content, lang)
    }

    /**
     * Adds content before lang to the parameters of a call under the task name tagged with
     * Default.tag.
     */
    fun default(content: String, lang: String) = TaskCall(name.tag(Default.tag), TaskParameters.build {
        add(Schema.content, content)
        add(Schema.lang, lang)
    })
}
