package ai.grazie.gen.chatTasks.resharperChatTask

import ai.grazie.model.task.TaskCallData
import ai.grazie.model.task.id.TaskName
import ai.grazie.model.task.id.TaskNameDescriptor
import ai.grazie.utils.data.asDataHolder
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject

object ResharperChatTaskTaskDescriptor : TaskNameDescriptor {
    override val name: TaskName = TaskName("resharper-chat-task")

    fun createCallData(parameters: ResharperChatTaskTaskParams): TaskCallData {
        val paramsJson = Json.encodeToJsonElement(
            ResharperChatTaskTaskParams.serializer(),
            parameters
        )

        // Any result other than an object throws IllegalStateException here.
        check(paramsJson is JsonObject) { "Serialized `ResharperChatTaskTaskParams` is not a JsonObject" }

        return TaskCallData(
            name = this@ResharperChatTaskTaskDescriptor.name,
            data = paramsJson.asDataHolder()
        )
    }
}
