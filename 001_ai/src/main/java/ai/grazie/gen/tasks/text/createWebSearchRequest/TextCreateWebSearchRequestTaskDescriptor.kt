package ai.grazie.gen.tasks.text.createWebSearchRequest

import ai.grazie.model.task.TaskCallData
import ai.grazie.model.task.id.TaskName
import ai.grazie.model.task.id.TaskNameDescriptor
import ai.grazie.utils.data.asDataHolder
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject

/**
 * Builds call data for the web-search-request task: the parameters are encoded with the default
 * Json settings, checked to be an object, wrapped through asDataHolder and paired with the fixed
 * task name.
 */
public object TextCreateWebSearchRequestTaskDescriptor : TaskNameDescriptor {
    override val name: TaskName = TaskName("text-create-web-search-request")

    public fun createCallData(parameters: TextCreateWebSearchRequestTaskParams): TaskCallData {
        // The params class has no fields, so this encodes to an object with no keys, and the cast
        // guard passes.
        val serializedParams = Json.encodeToJsonElement(TextCreateWebSearchRequestTaskParams.serializer(), parameters)
            .let { it as? JsonObject ?: error("Serialized `TextCreateWebSearchRequestTaskParams` is not a JsonObject") }
            .asDataHolder()

        return TaskCallData(name, serializedParams)
    }
}
