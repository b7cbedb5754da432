/*
 * Builds call data for the data-generate-vega-chart task by serializing typed parameters to JSON
 * and pairing them with the task name.
 */
package ai.grazie.gen.tasks.data.generateVegaChart

import ai.grazie.model.task.TaskCallData
import ai.grazie.model.task.id.TaskName
import ai.grazie.model.task.id.TaskNameDescriptor
import ai.grazie.utils.data.asDataHolder
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject

object DataGenerateVegaChartTaskDescriptor : TaskNameDescriptor {
    override val name: TaskName = TaskName("data-generate-vega-chart")

    fun createCallData(parameters: DataGenerateVegaChartTaskParams): TaskCallData {
        val params = Json.encodeToJsonElement(DataGenerateVegaChartTaskParams.serializer(), parameters)

        // Throws IllegalStateException if the parameters serialize to anything but a JSON object,
        // so only an object reaches asDataHolder.
        check(params is JsonObject) { "Serialized `DataGenerateVegaChartTaskParams` is not a JsonObject" }

        return TaskCallData(name, params.asDataHolder())
    }
}
