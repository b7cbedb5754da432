/*
 * Builds the call data for the code-generate-fleet task by encoding the parameters to JSON with
 * their generated serializer and wrapping the result, under the task name, as a data holder.
 */
package ai.grazie.gen.tasks.code.fleet.generate

import ai.grazie.model.task.TaskCallData
import ai.grazie.model.task.id.TaskName
import ai.grazie.model.task.id.TaskNameDescriptor
import ai.grazie.utils.data.asDataHolder
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject

public object CodeGenerateFleetTaskDescriptor : TaskNameDescriptor {
    override val name: TaskName = TaskName("code-generate-fleet")

    public fun createCallData(
        parameters: CodeGenerateFleetTaskParams,
    ): TaskCallData {
        val params = Json.encodeToJsonElement(CodeGenerateFleetTaskParams.serializer(), parameters)
        // Throws IllegalStateException unless the encoding is a JSON object; passing smart-casts
        // params so asDataHolder gets a JsonObject.
        check(params is JsonObject) { "Serialized `CodeGenerateFleetTaskParams` is not a JsonObject" }
        return TaskCallData(name, params.asDataHolder())
    }
}
