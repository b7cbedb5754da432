package ai.grazie.api.gateway.client.api.task

import ai.grazie.model.task.SuspendableTasksService
import ai.grazie.model.task.TaskCallData
import ai.grazie.model.task.data.TaskStreamData
import ai.grazie.model.task.data.TaskStreamText
import ai.grazie.model.task.exec.TaskCall
import ai.grazie.utils.attributes.Attributes
import ai.grazie.utils.data.DataHolder
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.map
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive

/**
 * Runs calls of the attribute-based task descriptors (a [TaskCall] of a task id and its parameters)
 * through [tasks]: each attribute is sent as the JSON value of its name, and the text of the answer
 * is streamed.
 */
class TasksWithStreamDataClient(private val tasks: SuspendableTasksService) {
    /**
     * Attributes whose fqdn repeats keep the last value. Only TaskStreamText frames pass, so
     * quota, finish and function call frames are dropped.
     */
    suspend fun execute(call: TaskCall): Flow<TaskStreamData> =
        tasks.execute(TaskCallData(call.id.name, DataHolder(call.parameters.attributes.entries.entries.associate { (key, value) -> key.fqdn to value.toJson() })), call.id.tag)
            .filterIsInstance<ai.grazie.model.task.data.v3.TaskStreamText>()
            .map { TaskStreamText(it.content) }

    /**
     * A Json value is parsed from its text, so malformed JSON throws SerializationException before
     * any request is sent.
     */
    private fun Attributes.Value.toJson(): JsonElement = when (this) {
        is Attributes.Value.Text -> JsonPrimitive(value)
        is Attributes.Value.Bool -> JsonPrimitive(value)
        is Attributes.Value.Long -> JsonPrimitive(value)
        is Attributes.Value.Double -> JsonPrimitive(value)
        is Attributes.Value.Json -> Json.parseToJsonElement(value)
    }
}
