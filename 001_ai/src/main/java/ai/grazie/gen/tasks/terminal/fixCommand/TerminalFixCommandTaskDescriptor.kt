/*
 * Builds the call data for the terminal-fix-command task by encoding the parameters to JSON,
 * checking the result, and pairing it with the task name.
 */
package ai.grazie.gen.tasks.terminal.fixCommand

import ai.grazie.model.task.TaskCallData
import ai.grazie.model.task.id.TaskName
import ai.grazie.model.task.id.TaskNameDescriptor
import ai.grazie.utils.data.asDataHolder
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject

object TerminalFixCommandTaskDescriptor : TaskNameDescriptor {
    override val name = TaskName("terminal-fix-command")

    fun createCallData(parameters: TerminalFixCommandTaskParams): TaskCallData {
        val json = Json.encodeToJsonElement(TerminalFixCommandTaskParams.serializer(), parameters)
        // check throws IllegalStateException with this message if encoding yields anything but a
        // JSON object, such as a primitive or array.
        check(json is JsonObject) { "Serialized `TerminalFixCommandTaskParams` is not a JsonObject" }
        return TaskCallData(name, json.asDataHolder())
    }
}
