/*
 * Builds the call data for the "code-generate" task by serializing the given parameters to JSON
 * and wrapping that object as a data holder tagged with this task name.
 */
package ai.grazie.gen.tasks.code.generate

import ai.grazie.model.task.TaskCallData
import ai.grazie.model.task.id.TaskName
import ai.grazie.model.task.id.TaskNameDescriptor
import ai.grazie.utils.data.asDataHolder
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject

object CodeGenerateTaskDescriptor : TaskNameDescriptor {
    override val name: TaskName = TaskName("code-generate")

    fun createCallData(parameters: CodeGenerateTaskParams): TaskCallData {
        // Throws IllegalStateException if serialization produces anything other than a JsonObject.
        return TaskCallData(
            name,
            Json.encodeToJsonElement(CodeGenerateTaskParams.serializer(), parameters)
                .let { it as? JsonObject ?: error("Serialized `CodeGenerateTaskParams` is not a JsonObject") }
                .asDataHolder()
        )
    }
}
