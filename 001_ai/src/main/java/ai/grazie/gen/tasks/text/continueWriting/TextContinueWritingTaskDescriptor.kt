/*
 * Turns continue-writing parameters into call data: createCallData serializes them to JSON,
 * requires the result to be an object, wraps it with asDataHolder and pairs it with the fixed task
 * name.
 */
package ai.grazie.gen.tasks.text.continueWriting

import ai.grazie.model.task.TaskCallData
import ai.grazie.model.task.id.TaskName
import ai.grazie.model.task.id.TaskNameDescriptor
import ai.grazie.utils.data.asDataHolder
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject

public object TextContinueWritingTaskDescriptor : TaskNameDescriptor {
    override val name: TaskName = TaskName("text-continue-writing")

    public fun createCallData(parameters: TextContinueWritingTaskParams): TaskCallData {
        // The default Json settings are used; if the result is not an object, error() stops the
        // call with an IllegalStateException.
        val serializedParams = Json.encodeToJsonElement(TextContinueWritingTaskParams.serializer(), parameters)
            .let { it as? JsonObject ?: error("Serialized `TextContinueWritingTaskParams` is not a JsonObject") }
            .asDataHolder()

        return TaskCallData(name, serializedParams)
    }
}
