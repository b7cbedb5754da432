/*
 * Builds call data for the task named "terminal-explain-command" by encoding the given parameters
 * to JSON and wrapping that object as the call's data holder.
 */
package ai.grazie.gen.tasks.terminal.explainCommand

import ai.grazie.model.task.TaskCallData
import ai.grazie.model.task.id.TaskName
import ai.grazie.model.task.id.TaskNameDescriptor
import ai.grazie.utils.data.asDataHolder
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.encodeToJsonElement

object TerminalExplainCommandTaskDescriptor : TaskNameDescriptor {
    override val name: TaskName = TaskName("terminal-explain-command")

    fun createCallData(parameters: TerminalExplainCommandTaskParams) =
        TaskCallData(name, Json.encodeToJsonElement<TerminalExplainCommandTaskParams>(parameters).let {
            // Any encoding other than a JSON object throws IllegalStateException through error;
            // the check also lets the next line treat the value as a JsonObject.
            if (it !is JsonObject)
                error("Serialized `TerminalExplainCommandTaskParams` is not a JsonObject")

            it.asDataHolder()
        })
}
