/*
 * Builds calls for the named commit-message task. default() packs the diff lines, a text and an
 * optional instruction into parameters under the three Schema attributes, and tags the task name
 * with the Default tag. Schema.all lists those same three attributes.
 */
package ai.grazie.model.task.library.v2.vcs.fleet

import ai.grazie.model.task.exec.TaskCall
import ai.grazie.model.task.exec.TaskParameters
import ai.grazie.model.task.id.TaskName
import ai.grazie.model.task.id.TaskNameDescriptor
import ai.grazie.model.task.id.TaskSchemaDescriptor
import ai.grazie.model.task.library.v2.Default
import ai.grazie.utils.attributes.AttributeDescriptor
import ai.grazie.utils.attributes.Attributes

object VcsGenerateCommitMessageV2Task : TaskNameDescriptor {
    override val name = TaskName("vcs-generate-commit-message-v2")

    fun default(diff: List<String>, text: String, instruction: String? = null): TaskCall = TaskCall(
        name.tag(Default.tag),
        TaskParameters.build {
            add(Schema.diff, diff)
            add(Schema.text, text)
            // The instruction is added even when it is left at its null default. Its attribute,
            // like the one for text, is an optional text attribute.
            add(Schema.instruction, instruction)
        }
    )

    object Schema : TaskSchemaDescriptor {
        val diff = VcsDiffAttr("diff")
        val text = AttributeDescriptor.OptText("text")
        val instruction = AttributeDescriptor.OptText("instruction")

        override val all: List<AttributeDescriptor<out Attributes.Key, out Attributes.Value, out Any>> =
            listOf(diff, text, instruction)
    }
}
