/*
 * Builds task call data for code completion by serializing the parameters to JSON and wrapping the
 * result under one fixed task name.
 */
package ai.grazie.gen.tasks.code.complete.mellum

import ai.grazie.model.task.TaskCallData
import ai.grazie.model.task.id.TaskName
import ai.grazie.model.task.id.TaskNameDescriptor
import ai.grazie.utils.data.asDataHolder
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject

object CodeCompleteMellumTaskDescriptor : TaskNameDescriptor {
    override val name: TaskName = TaskName("code-complete-mellum")

    /**
     * Throws IllegalStateException unless the parameters serialize to a JSON object; the object is
     * then tagged with this descriptor's name.
     */
    public fun createCallData(parameters: CodeCompleteMellumTaskParams): TaskCallData =
        Json.encodeToJsonElement(CodeCompleteMellumTaskParams.serializer(), parameters)
            .let { element ->
                check(element is JsonObject) { "Serialized `CodeCompleteMellumTaskParams` is not a JsonObject" }
                TaskCallData(name, element.asDataHolder())
            }
}
