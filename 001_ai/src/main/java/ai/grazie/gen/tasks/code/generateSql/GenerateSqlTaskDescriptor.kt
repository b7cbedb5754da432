/*
 * Turns GenerateSqlTaskParams into TaskCallData: createCallData encodes them with the default Json
 * instance, wraps the resulting JSON object as a data holder and pairs it with the task name,
 * while any non-object encoding makes error throw IllegalStateException.
 */
package ai.grazie.gen.tasks.code.generateSql

import ai.grazie.model.task.TaskCallData
import ai.grazie.model.task.id.TaskName
import ai.grazie.model.task.id.TaskNameDescriptor
import ai.grazie.utils.data.asDataHolder
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject

/**
 * Descriptor for the generate-sql task.
 */
public object GenerateSqlTaskDescriptor : TaskNameDescriptor {
    /**
     * Fixed identifier attached to each call data built here.
     */
    override val name: TaskName = TaskName("generate-sql")

    /**
     * Converts given [GenerateSqlTaskParams] to call data for this task.
     */
    public fun createCallData(parameters: GenerateSqlTaskParams): TaskCallData =
        TaskCallData(
            name,
            (Json.encodeToJsonElement(GenerateSqlTaskParams.serializer(), parameters) as? JsonObject)
                ?.asDataHolder()
                ?: error("Serialized `GenerateSqlTaskParams` is not a JsonObject")
        )
}
