/*
 * Names the data-explain-dataframe task and builds its call data by serializing the parameters to
 * a JSON object and pairing that object with the name.
 */
package ai.grazie.gen.tasks.data.explainDataframe

import kotlinx.serialization.json.encodeToJsonElement
import ai.grazie.model.task.TaskCallData
import ai.grazie.model.task.id.TaskName
import ai.grazie.model.task.id.TaskNameDescriptor
import ai.grazie.utils.data.asDataHolder
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject

object DataExplainDataframeTaskDescriptor : TaskNameDescriptor {
    private val taskName = TaskName("data-explain-dataframe")

    override val name: TaskName
        get() = taskName

    fun createCallData(parameters: DataExplainDataframeTaskParams): TaskCallData {
        // Serialization uses the default Json configuration, and a result that is not an object
        // throws IllegalStateException through error instead of returning call data.
        val paramsObject = Json.encodeToJsonElement(parameters) as? JsonObject
            ?: error("Serialized `DataExplainDataframeTaskParams` is not a JsonObject")
        return TaskCallData(name, paramsObject.asDataHolder())
    }
}
