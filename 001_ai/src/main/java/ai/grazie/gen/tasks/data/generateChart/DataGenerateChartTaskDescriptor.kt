/*
 * Turns chart parameters into call data for this task name: they are encoded to a JSON tree with
 * the default Json settings, required to be an object, then wrapped as a data holder.
 */
package ai.grazie.gen.tasks.data.generateChart

import ai.grazie.model.task.TaskCallData
import ai.grazie.model.task.id.TaskName
import ai.grazie.model.task.id.TaskNameDescriptor
import ai.grazie.utils.data.asDataHolder
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject

@Suppress("UndocumentedPublicClass")
object DataGenerateChartTaskDescriptor : TaskNameDescriptor {
    override val name: TaskName = TaskName("data-generate-chart")

    fun createCallData(parameters: DataGenerateChartTaskParams): TaskCallData {
        val jsonElement = Json.encodeToJsonElement(DataGenerateChartTaskParams.serializer(), parameters)
        // Throws IllegalStateException when the encoding is not a JSON object, for example an
        // array or a primitive.
        check(jsonElement is JsonObject) { "Serialized `DataGenerateChartTaskParams` is not a JsonObject" }
        return TaskCallData(this.name, jsonElement.asDataHolder())
    }
}
