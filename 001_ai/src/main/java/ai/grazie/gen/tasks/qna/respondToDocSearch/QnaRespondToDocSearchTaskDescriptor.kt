/*
 * Builds the call data for the "qna-respond-to-doc-search" task by encoding the given parameters
 * to JSON with the default Json instance and pairing that object with the task's name.
 */
package ai.grazie.gen.tasks.qna.respondToDocSearch

import ai.grazie.model.task.TaskCallData
import ai.grazie.model.task.id.TaskName
import ai.grazie.model.task.id.TaskNameDescriptor
import ai.grazie.utils.data.asDataHolder
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

object QnaRespondToDocSearchTaskDescriptor : TaskNameDescriptor {
    override val name: TaskName = TaskName("qna-respond-to-doc-search")

    fun createCallData(parameters: QnaRespondToDocSearchTaskParams): TaskCallData {
        val data: JsonElement = Json.encodeToJsonElement(QnaRespondToDocSearchTaskParams.serializer(), parameters)
        // check throws an IllegalStateException with this message when the encoding is not a JSON
        // object, and lets data be used as a JsonObject afterwards.
        check(data is JsonObject) { "Serialized `QnaRespondToDocSearchTaskParams` is not a JsonObject" }

        return TaskCallData(name, data.asDataHolder())
    }
}
