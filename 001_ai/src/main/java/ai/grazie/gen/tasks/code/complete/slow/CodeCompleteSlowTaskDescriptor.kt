/*
 * Turns code-complete-slow parameters into task call data: they are encoded with the default Json
 * instance, must come out as a JSON object, and are wrapped as a data holder next to the task
 * name.
 */
package ai.grazie.gen.tasks.code.complete.slow

import ai.grazie.model.task.TaskCallData
import ai.grazie.model.task.id.TaskName
import ai.grazie.model.task.id.TaskNameDescriptor
import ai.grazie.utils.data.asDataHolder

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

public object CodeCompleteSlowTaskDescriptor : TaskNameDescriptor {
    override val name: TaskName = TaskName("code-complete-slow")

    public fun createCallData(parameters: CodeCompleteSlowTaskParams): TaskCallData {
        val paramsElement: JsonElement = Json.Default.encodeToJsonElement(CodeCompleteSlowTaskParams.serializer(), parameters)

        // A non-object result throws IllegalStateException; passing the check smart-casts
        // paramsElement to JsonObject so asDataHolder applies.
        check(paramsElement is JsonObject) {
            "Serialized `CodeCompleteSlowTaskParams` is not a JsonObject"
        }

        return TaskCallData(
            name,
            paramsElement.asDataHolder(),
        )
    }
}
