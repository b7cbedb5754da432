/*
 * Turns code-explain task parameters into TaskCallData by encoding them with their serializer and
 * attaching the JSON object under this descriptor's name.
 */
package ai.grazie.gen.tasks.code.explain

import ai.grazie.model.task.TaskCallData
import ai.grazie.model.task.id.TaskName
import ai.grazie.model.task.id.TaskNameDescriptor
import ai.grazie.utils.data.asDataHolder
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject

public object CodeExplainTaskDescriptor : TaskNameDescriptor {
    override val name: TaskName = TaskName("code-explain")

    public fun createCallData(parameters: CodeExplainTaskParams): TaskCallData {
        val element = Json.encodeToJsonElement(CodeExplainTaskParams.serializer(), parameters)
        // Only a JSON object is accepted here; any other encoding throws IllegalStateException.
        val obj = element as? JsonObject ?: error("Serialized `CodeExplainTaskParams` is not a JsonObject")
        return TaskCallData(name, obj.asDataHolder())
    }
}
