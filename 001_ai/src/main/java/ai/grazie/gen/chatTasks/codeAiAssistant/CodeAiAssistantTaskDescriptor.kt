/*
 * Builds task call data by encoding the parameters to JSON, requiring a JSON object, and pairing
 * it with the task name below.
 */
package ai.grazie.gen.chatTasks.codeAiAssistant

import ai.grazie.model.task.TaskCallData
import ai.grazie.model.task.id.TaskName
import ai.grazie.model.task.id.TaskNameDescriptor
import ai.grazie.utils.data.asDataHolder

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject

object CodeAiAssistantTaskDescriptor : TaskNameDescriptor {
    override val name = TaskName("code-ai-assistant")

    fun createCallData(parameters: CodeAiAssistantTaskParams): TaskCallData {
        val serializedParams = Json.encodeToJsonElement(CodeAiAssistantTaskParams.serializer(), parameters)
        // check throws IllegalStateException when the encoding is not an object, such as an array
        // or a primitive.
        check(serializedParams is JsonObject) { "Serialized `CodeAiAssistantTaskParams` is not a JsonObject" }
        return TaskCallData(name, serializedParams.asDataHolder())
    }
}
