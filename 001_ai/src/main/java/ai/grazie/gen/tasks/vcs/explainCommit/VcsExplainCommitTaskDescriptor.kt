/*
 * Builds the call data for the explain-commit task by serializing the parameters with the default
 * Json instance, requiring a JSON object, and wrapping it under the fixed task name.
 */
package ai.grazie.gen.tasks.vcs.explainCommit

import kotlinx.serialization.json.encodeToJsonElement
import ai.grazie.model.task.TaskCallData
import ai.grazie.model.task.id.TaskName
import ai.grazie.model.task.id.TaskNameDescriptor
import ai.grazie.utils.data.asDataHolder
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

public object VcsExplainCommitTaskDescriptor : TaskNameDescriptor {
    override val name: TaskName = TaskName("vcs-explain-commit")

    public fun createCallData(parameters: VcsExplainCommitTaskParams): TaskCallData {
        val jsonElement: JsonElement = Json.encodeToJsonElement(parameters)
        // check throws IllegalStateException when the parameters serialize to a non-object
        // element, so only object-shaped payloads reach TaskCallData.
        check(jsonElement is JsonObject) { "Serialized `VcsExplainCommitTaskParams` is not a JsonObject" }
        return TaskCallData(name, jsonElement.asDataHolder())
    }
}
