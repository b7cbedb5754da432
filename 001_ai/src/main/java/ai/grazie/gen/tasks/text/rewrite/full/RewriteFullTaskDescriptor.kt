/*
 * Turns rewrite parameters into call data for the rewrite-full task: the parameters are encoded to
 * JSON, checked to be an object, and wrapped together with the task name.
 */
package ai.grazie.gen.tasks.text.rewrite.full

import ai.grazie.model.task.TaskCallData
import ai.grazie.model.task.id.TaskName
import ai.grazie.model.task.id.TaskNameDescriptor
import ai.grazie.utils.data.asDataHolder
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject

object RewriteFullTaskDescriptor : TaskNameDescriptor {

    override val name = TaskName("rewrite-full")

    fun createCallData(parameters: RewriteFullTaskParams): TaskCallData {
        // Json.Default does not encode default values, so a null previousRewrite is left out of
        // the JSON.
        val dataJson = Json.Default.encodeToJsonElement(RewriteFullTaskParams.serializer(), parameters)
        check(dataJson is JsonObject) { "Serialized `RewriteFullTaskParams` is not a JsonObject" }
        return TaskCallData(name, dataJson.asDataHolder())
    }
}
