/*
 * Builds the request for the task named "code-find-errors". createCallData encodes a
 * CodeFindErrorsTaskParams with the default Json instance, then wraps that JSON object in a
 * TaskCallData along with this descriptor's name.
 */
package ai.grazie.gen.tasks.code.findErrors

import ai.grazie.model.task.TaskCallData
import ai.grazie.model.task.id.TaskName
import ai.grazie.model.task.id.TaskNameDescriptor
import ai.grazie.utils.data.asDataHolder
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject

object CodeFindErrorsTaskDescriptor : TaskNameDescriptor {

    override val name: TaskName = TaskName("code-find-errors")

    /**
     * Use this handy function to create [TaskCallData] in a convenient way:
     *
     * For example:
     *
     * ```kotlin
     * val task = CodeFindErrorsTaskDescriptor.createCallData(params)
     * ```
     *
     */
    fun createCallData(parameters: CodeFindErrorsTaskParams): TaskCallData {
        val jsonElement = Json.encodeToJsonElement(CodeFindErrorsTaskParams.serializer(), parameters)
        // check throws IllegalStateException if the encoded value is not a JSON object, and
        // otherwise smart-casts jsonElement so asDataHolder can be called on it.
        check(jsonElement is JsonObject) { "Serialized `CodeFindErrorsTaskParams` is not a JsonObject" }
        return TaskCallData(
            name = name,
            data = jsonElement.asDataHolder()
        )
    }
}
