/*
 * Builds the request for the task named "fast-apply". createCallData encodes a FastApplyTaskParams
 * with the default Json instance, then wraps that JSON object in a TaskCallData along with this
 * descriptor's name.
 */
package ai.grazie.gen.tasks.code.fastApply

import ai.grazie.model.task.TaskCallData
import ai.grazie.model.task.id.TaskName
import ai.grazie.model.task.id.TaskNameDescriptor
import ai.grazie.utils.data.asDataHolder
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject

object FastApplyTaskDescriptor : TaskNameDescriptor {

    override val name: TaskName = TaskName("fast-apply")

    /**
     * Use this handy function to create [TaskCallData] in a convenient way:
     *
     * For example:
     *
     * ```kotlin
     * val task = FastApplyTaskDescriptor.createCallData(params)
     * ```
     *
     */
    fun createCallData(parameters: FastApplyTaskParams): TaskCallData {
        val jsonElement = Json.encodeToJsonElement(FastApplyTaskParams.serializer(), parameters)
        // check throws IllegalStateException if the encoded value is not a JSON object, and
        // otherwise smart-casts jsonElement so asDataHolder can be called on it.
        check(jsonElement is JsonObject) { "Serialized `FastApplyTaskParams` is not a JsonObject" }
        return TaskCallData(
            name = name,
            data = jsonElement.asDataHolder()
        )
    }
}
