/*
 * Describes a task that converts a file from one language to another, identified by the name
 * "code-convert-file-lang". Its Schema declares three text attributes, and default packs the
 * caller's values into a TaskCall.
 */
package ai.grazie.model.task.library.v2.code

import ai.grazie.model.task.exec.TaskCall
import ai.grazie.model.task.exec.TaskParameters
import ai.grazie.model.task.id.TaskName
import ai.grazie.model.task.id.TaskNameDescriptor
import ai.grazie.model.task.id.TaskSchemaDescriptor
import ai.grazie.model.task.library.v2.Default
import ai.grazie.utils.attributes.AttributeDescriptor

object CodeConvertFileLangTask: TaskNameDescriptor {
    override val name: TaskName = TaskName("code-convert-file-lang")

    object Schema : TaskSchemaDescriptor {
        val sourceLang = AttributeDescriptor.Text("sourceLang")
        val targetLang = AttributeDescriptor.Text("targetLang")
        val file = AttributeDescriptor.Text("file")
        override val all = listOf(sourceLang, targetLang, file)
    }

    /**
     * Tags the task name with Default.tag and fills TaskParameters with all three Schema
     * attributes, passing each argument unchanged.
     */
    fun default(sourceLang: String, targetLang: String, file: String) =
        TaskCall(name.tag(Default.tag), TaskParameters.build {
            add(Schema.sourceLang, sourceLang)
            add(Schema.targetLang, targetLang)
            add(Schema.file, file)
        })
}
