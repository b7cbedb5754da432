/*
 * Describes the task named vcs-infer-refactoring-type and builds calls to it. The nested schema
 * declares two text attributes, comment and codeFragment. default pairs each argument with its
 * schema attribute and wraps the parameters with the task name tagged by Default.
 */
package ai.grazie.model.task.library.v2.vcs.mr

import ai.grazie.model.task.exec.TaskCall
import ai.grazie.model.task.exec.TaskParameters
import ai.grazie.model.task.id.TaskName
import ai.grazie.model.task.id.TaskNameDescriptor
import ai.grazie.model.task.id.TaskSchemaDescriptor
import ai.grazie.model.task.library.v2.Default
import ai.grazie.utils.attributes.AttributeDescriptor

object VcsDetermineRequestedRefactoringTypeTask: TaskNameDescriptor {
    override val name: TaskName = TaskName("vcs-infer-refactoring-type")
    object Schema : TaskSchemaDescriptor {
        val comment = AttributeDescriptor.Text("comment")
        val codeFragment = AttributeDescriptor.Text("codeFragment")
        override val all: List<AttributeDescriptor.Text> = listOf(comment, codeFragment)
    }

    /**
     * Both strings go into the parameters unchanged, in the same order as the schema's all list.
     */
    fun default(comment: String, codeFragment: String) = TaskCall(
        name.tag(Default.tag),
        TaskParameters.build {
            add(Schema.comment, comment)
            add(Schema.codeFragment, codeFragment)
        }
    )
}
