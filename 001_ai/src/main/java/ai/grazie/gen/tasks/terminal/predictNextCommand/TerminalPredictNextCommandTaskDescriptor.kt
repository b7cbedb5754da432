/*
 * Names the terminal next-command prediction task and builds its call data by serializing the
 * parameters to a JSON object and wrapping it as a data holder.
 */
package ai.grazie.gen.tasks.terminal.predictNextCommand

import ai.grazie.model.task.TaskCallData
import ai.grazie.model.task.id.TaskName
import ai.grazie.model.task.id.TaskNameDescriptor
import ai.grazie.utils.data.asDataHolder
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject

public object TerminalPredictNextCommandTaskDescriptor : TaskNameDescriptor {
    override val name: TaskName = TaskName("terminal-predict-next-command")
    
    /**
     * Throws an error if the serialized parameters are not a JSON object; the cast guards the
     * wrapping step.
     */
    public fun createCallData(parameters: TerminalPredictNextCommandTaskParams): TaskCallData =
            TaskCallData(
                name,
                (Json.encodeToJsonElement(TerminalPredictNextCommandTaskParams.serializer(), parameters) as? JsonObject ?: error("Serialized `TerminalPredictNextCommandTaskParams` is not a JsonObject")).asDataHolder()
            )
}
