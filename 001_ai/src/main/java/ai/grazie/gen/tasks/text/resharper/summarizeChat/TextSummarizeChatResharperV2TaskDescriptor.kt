package ai.grazie.gen.tasks.text.resharper.summarizeChat

import ai.grazie.model.task.TaskCallData
import ai.grazie.model.task.id.TaskName
import ai.grazie.model.task.id.TaskNameDescriptor
import ai.grazie.utils.data.asDataHolder
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject

object TextSummarizeChatResharperV2TaskDescriptor : TaskNameDescriptor {

    override val name = TaskName("text-summarize-chat-resharper-v2")

    fun createCallData(parameters: TextSummarizeChatResharperV2TaskParams): TaskCallData {
        val dataJson = Json.Default.encodeToJsonElement(TextSummarizeChatResharperV2TaskParams.serializer(), parameters)
        // The parameter class has no properties, so it encodes to an empty JSON object and passes
        // this check.
        check(dataJson is JsonObject) { "Serialized `TextSummarizeChatResharperV2TaskParams` is not a JsonObject" }
        return TaskCallData(name, dataJson.asDataHolder())
    }
}
