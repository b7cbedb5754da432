/*
 * Builds the call data for the text-enhance-prompt task by encoding the parameters to JSON with
 * the default Json instance and wrapping that object, with the task name, in a TaskCallData.
 */
package ai.grazie.gen.tasks.text.resharper.enhancePrompt

import ai.grazie.model.task.TaskCallData
import ai.grazie.model.task.id.TaskName
import ai.grazie.model.task.id.TaskNameDescriptor
import ai.grazie.utils.data.asDataHolder
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

public object TextEnhancePromptTaskDescriptor : TaskNameDescriptor {

    override val name: TaskName = TaskName("text-enhance-prompt")

    public fun createCallData(parameters: TextEnhancePromptTaskParams): TaskCallData {
        val jsonElement: JsonElement = Json.encodeToJsonElement(TextEnhancePromptTaskParams.serializer(), parameters)
        // A non-object result makes check throw IllegalStateException before any TaskCallData is
        // built.
        check(jsonElement is JsonObject) { "Serialized `TextEnhancePromptTaskParams` is not a JsonObject" }
        return TaskCallData(
            name = name,
            data = jsonElement.asDataHolder()
        )
    }
}
