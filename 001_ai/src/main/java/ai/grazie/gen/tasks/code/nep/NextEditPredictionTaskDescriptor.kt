/*
 * Builds next-edit-prediction call data: createCallData serializes NextEditPredictionTaskParams
 * with the default Json, keeps the result only if it is a JSON object, wraps it as a data holder
 * and tags it with the task name, otherwise throwing IllegalStateException.
 */
package ai.grazie.gen.tasks.code.nep

import ai.grazie.model.task.TaskCallData
import ai.grazie.model.task.id.TaskName
import ai.grazie.model.task.id.TaskNameDescriptor
import ai.grazie.utils.data.asDataHolder
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject

/**
 * Descriptor for the next-edit-prediction task.
 */
public object NextEditPredictionTaskDescriptor : TaskNameDescriptor {
    /**
     * This one name is passed with every payload createCallData returns.
     */
    override val name: TaskName = TaskName("next-edit-prediction")

    /**
     * Converts given [NextEditPredictionTaskParams] to call data for this task.
     */
    public fun createCallData(parameters: NextEditPredictionTaskParams): TaskCallData =
        TaskCallData(
            name,
            (Json.encodeToJsonElement(NextEditPredictionTaskParams.serializer(), parameters) as? JsonObject)
                ?.asDataHolder()
                ?: error("Serialized `NextEditPredictionTaskParams` is not a JsonObject")
        )
}
