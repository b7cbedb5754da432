/*
 * Builds the call data for the code-convert-file-lang task by serializing the parameters to JSON
 * and wrapping them, under the fixed task name, as a data holder.
 */
package ai.grazie.gen.tasks.code.convertFileLang

import ai.grazie.model.task.TaskCallData
import ai.grazie.model.task.id.TaskName
import ai.grazie.model.task.id.TaskNameDescriptor
import ai.grazie.utils.data.asDataHolder
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject

object CodeConvertFileLangTaskDescriptor : TaskNameDescriptor {
    override val name: TaskName = TaskName("code-convert-file-lang")

    fun createCallData(parameters: CodeConvertFileLangTaskParams): TaskCallData {
        val json = Json.encodeToJsonElement(CodeConvertFileLangTaskParams.serializer(), parameters)
        // Throws IllegalStateException unless the encoding is a JSON object; the smart cast lets
        // asDataHolder be called on it.
        check(json is JsonObject) { "Serialized `CodeConvertFileLangTaskParams` is not a JsonObject" }
        return TaskCallData(name, json.asDataHolder())
    }
}
