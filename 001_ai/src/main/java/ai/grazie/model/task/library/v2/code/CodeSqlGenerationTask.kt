/*
 * Describes the "generate-sql" task. Schema holds an instruction as text and a table description
 * as optional text, and default wraps both in a TaskCall under the Default tag.
 */
package ai.grazie.model.task.library.v2.code

import ai.grazie.model.task.exec.TaskCall
import ai.grazie.model.task.exec.TaskParameters
import ai.grazie.model.task.id.TaskName
import ai.grazie.model.task.id.TaskNameDescriptor
import ai.grazie.model.task.id.TaskSchemaDescriptor
import ai.grazie.model.task.library.v2.Default
import ai.grazie.utils.attributes.AttributeDescriptor

object CodeSqlGenerationTask : TaskNameDescriptor {
    override val name = TaskName("generate-sql")

    object Schema : TaskSchemaDescriptor {
        val instruction = AttributeDescriptor.Text("instruction")
        // Declared as OptText rather than Text, matching the nullable tableDescription parameter
        // of default.
        val tableDescription = AttributeDescriptor.OptText("tableDescription")
        override val all = listOf(instruction, tableDescription)
    }

    fun default(instruction: String, tableDescription: String? = null) =
        TaskCall(name.tag(Default.tag), TaskParameters.build {
            add(Schema.instruction, instruction)
            // A null tableDescription is handed to add as is, with no check at this point.
            add(Schema.tableDescription, tableDescription)
        })
}
