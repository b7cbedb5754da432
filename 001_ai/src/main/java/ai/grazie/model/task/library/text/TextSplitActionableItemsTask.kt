/*
 * Describes a deprecated task named "text-split-actionable-items" that takes one text input. The
 * default function combines that name with the Default tag and puts its argument under the
 * Schema's single text attribute.
 */
package ai.grazie.model.task.library.text

import ai.grazie.model.task.exec.TaskCall
import ai.grazie.model.task.exec.TaskParameters
import ai.grazie.model.task.id.TaskName
import ai.grazie.model.task.id.TaskNameDescriptor
import ai.grazie.model.task.id.TaskSchemaDescriptor
import ai.grazie.model.task.id.TaskTag
import ai.grazie.model.task.id.TaskTagDescriptor
import ai.grazie.utils.attributes.AttributeDescriptor

@Deprecated("Replace with V2 task descriptor")
object TextSplitActionableItemsTask : TaskNameDescriptor {
    override val name: TaskName  = TaskName("text-split-actionable-items")

    fun default(text: String): TaskCall = TaskCall(
        name.tag(Default.tag),
        TaskParameters.build {
            add(Schema.text, text)
        },
    )

    object Schema : TaskSchemaDescriptor {
        val text: AttributeDescriptor.Text = AttributeDescriptor.Text("text")
        // With only one descriptor, all holds just the text input.
        override val all: List<AttributeDescriptor.Text> = listOf(text)
    }

    object Default : TaskTagDescriptor.Stable {
        /**
         * This plain tag text is not prefixed the way the paraphrase task's
         * "llm-grazie-v2-default" tag is.
         */
        override val tag: TaskTag = TaskTag("default")
    }
}
