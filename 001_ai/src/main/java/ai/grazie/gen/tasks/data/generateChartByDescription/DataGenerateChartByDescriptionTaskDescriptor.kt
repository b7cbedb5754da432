/*
 * Identifies the chart-generation task by a fixed task name and packages its parameters as call
 * data: the params are encoded to a JSON tree with kotlinx serialization, checked to be an object,
 * and wrapped in a data holder.
 */
package ai.grazie.gen.tasks.data.generateChartByDescription

import ai.grazie.model.task.TaskCallData
import ai.grazie.model.task.id.TaskName
import ai.grazie.model.task.id.TaskNameDescriptor
import ai.grazie.utils.data.asDataHolder
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject

/**
 * Generate Chart from Natural Language Description and Dataframe Information
 */
public object DataGenerateChartByDescriptionTaskDescriptor : TaskNameDescriptor {
    override val name: TaskName = TaskName("data-generate-chart-by-description")

    public fun createCallData(parameters: DataGenerateChartByDescriptionTaskParams): TaskCallData {
        val jsonElement = Json.encodeToJsonElement(DataGenerateChartByDescriptionTaskParams.serializer(), parameters)
        // Throws IllegalStateException if encoding produces anything other than a JSON object.
        check(jsonElement is JsonObject) { "Serialized `DataGenerateChartByDescriptionTaskParams` is not a JsonObject" }
        return TaskCallData(name, jsonElement.asDataHolder())
    }
}
