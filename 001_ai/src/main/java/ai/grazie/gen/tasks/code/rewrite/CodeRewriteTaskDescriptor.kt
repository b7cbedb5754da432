package ai.grazie.gen.tasks.code.rewrite

import ai.grazie.model.task.TaskCallData
import ai.grazie.model.task.id.TaskName
import ai.grazie.model.task.id.TaskNameDescriptor
import ai.grazie.utils.data.asDataHolder
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject

/**
 * This task rewrites code given the selected code and additional instructions.
 */
@Suppress("TaskNamespace")
public object CodeRewriteTaskDescriptor: TaskNameDescriptor {
    /** Name of the task */
    override val name: TaskName = TaskName("code-rewrite")

    /** Create call data with given parameters */
    public fun createCallData(parameters: CodeRewriteTaskParams): TaskCallData {
        // Parameters are encoded to a JSON tree so they can travel as generic task call data
        // instead of a typed payload.
        val jsonElement = Json.encodeToJsonElement(CodeRewriteTaskParams.serializer(), parameters)
        // A data class normally encodes to an object; anything else would fail to wrap as a data
        // holder.
        check(jsonElement is JsonObject) { "Serialized `CodeRewriteTaskParams` is not a JsonObject" }
        return TaskCallData(name, jsonElement.asDataHolder())
    }
}
