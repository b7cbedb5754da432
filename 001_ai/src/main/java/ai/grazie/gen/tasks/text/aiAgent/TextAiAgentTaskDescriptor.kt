/*
 * Builds call data for the "text-ai-agent" task: the object encodes a TextAiAgentTaskParams with
 * the default Json instance and pairs the resulting JSON object with its task name.
 */
package ai.grazie.gen.tasks.text.aiAgent

import ai.grazie.model.task.TaskCallData
import ai.grazie.model.task.id.TaskName
import ai.grazie.model.task.id.TaskNameDescriptor
import ai.grazie.utils.data.asDataHolder
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

object TextAiAgentTaskDescriptor : TaskNameDescriptor {
    override val name = TaskName("text-ai-agent")

    fun createCallData(parameters: TextAiAgentTaskParams): TaskCallData {
        val jsonElement: JsonElement = Json.encodeToJsonElement(TextAiAgentTaskParams.serializer(), parameters)
        // Only a JSON object is wrapped as the data holder; any other encoded shape makes check
        // throw IllegalStateException.
        check(jsonElement is JsonObject) { "Serialized `TextAiAgentTaskParams` is not a JsonObject" }
        return TaskCallData(name, jsonElement.asDataHolder())
    }
}
