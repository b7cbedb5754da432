/*
 * Builds call data for the code-find-errors-fleet task by encoding the parameters to a JSON
 * element, requiring it to be an object, and pairing it with the task name.
 */
package ai.grazie.gen.tasks.code.fleet.findErrors

import ai.grazie.model.task.TaskCallData
import ai.grazie.model.task.id.TaskName
import ai.grazie.model.task.id.TaskNameDescriptor
import ai.grazie.utils.data.asDataHolder
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject

@Suppress("SpellCheckingInspection")
object CodeFindErrorsFleetTaskDescriptor : TaskNameDescriptor {
    @Suppress("SpellCheckingInspection")
    override val name: TaskName = TaskName("code-find-errors-fleet")

    @Suppress("SpellCheckingInspection")
    public fun createCallData(parameters: CodeFindErrorsFleetTaskParams): TaskCallData {
        val params = Json.encodeToJsonElement(CodeFindErrorsFleetTaskParams.serializer(), parameters)
        // A serializable data class encodes to an object; any other shape makes check throw
        // IllegalStateException before call data exists.
        check(params is JsonObject) { "Serialized `CodeFindErrorsFleetTaskParams` is not a JsonObject" }
        return TaskCallData(name, params.asDataHolder())
    }
}
