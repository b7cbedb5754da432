/*
 * Turns chat params into task call data: the params are encoded to JSON with their generated
 * serializer, required to be a JSON object, and then wrapped together with this descriptor's task
 * name.
 */
package ai.grazie.gen.chatTasks.grazieAiChat

import ai.grazie.model.task.TaskCallData
import ai.grazie.model.task.id.TaskName
import ai.grazie.model.task.id.TaskNameDescriptor
import ai.grazie.utils.data.asDataHolder
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject

object GrazieAiChatTaskDescriptor : TaskNameDescriptor {
    override val name: TaskName = TaskName("grazie-ai-chat")

    fun createCallData(parameters: GrazieAiChatTaskParams): TaskCallData {
        val paramsJson = Json.encodeToJsonElement(
            GrazieAiChatTaskParams.serializer(),
            parameters,
        )

        // If encoding yields anything other than an object, this throws IllegalStateException and
        // no call data is built.
        check(paramsJson is JsonObject) { "Serialized `GrazieAiChatTaskParams` is not a JsonObject" }

        return TaskCallData(
            name = this@GrazieAiChatTaskDescriptor.name,
            data = paramsJson.asDataHolder(),
        )
    }
}
