/*
 * Builds call data for the code-convert-snippet-lang task by encoding the parameters to JSON and
 * pairing the resulting object with this descriptor's task name.
 */
package ai.grazie.gen.tasks.code.convertSnippetLang

import ai.grazie.model.task.TaskCallData
import ai.grazie.model.task.id.TaskName
import ai.grazie.model.task.id.TaskNameDescriptor
import ai.grazie.utils.data.asDataHolder
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject

public object CodeConvertSnippetLangTaskDescriptor : TaskNameDescriptor {
    override val name: TaskName = TaskName("code-convert-snippet-lang")

    public fun createCallData(parameters: CodeConvertSnippetLangTaskParams): TaskCallData {
        val element = Json.encodeToJsonElement(CodeConvertSnippetLangTaskParams.serializer(), parameters)
        // A result that is not a JSON object, such as a primitive or array, throws
        // IllegalStateException instead of producing call data.
        val obj = element as? JsonObject ?: error("Serialized `CodeConvertSnippetLangTaskParams` is not a JsonObject")
        return TaskCallData(name, obj.asDataHolder())
    }
}
