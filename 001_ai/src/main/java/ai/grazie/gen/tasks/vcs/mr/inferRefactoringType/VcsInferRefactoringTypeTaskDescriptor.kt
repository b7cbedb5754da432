/*
 * Builds the call data for the refactoring-type inference task: the parameters are encoded with
 * their generated serializer, checked to be a JSON object, then wrapped as a data holder under the
 * fixed task name.
 */
package ai.grazie.gen.tasks.vcs.mr.inferRefactoringType

import ai.grazie.model.task.TaskCallData
import ai.grazie.model.task.id.TaskName
import ai.grazie.model.task.id.TaskNameDescriptor
import ai.grazie.utils.data.asDataHolder
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject

public object VcsInferRefactoringTypeTaskDescriptor : TaskNameDescriptor {
    override val name: TaskName = TaskName("vcs-infer-refactoring-type")

    public fun createCallData(parameters: VcsInferRefactoringTypeTaskParams): TaskCallData {
        val jsonElement = Json.encodeToJsonElement(
            VcsInferRefactoringTypeTaskParams.serializer(),
            parameters
        )
        // Only a JSON object is wrapped as the data holder; any other encoded shape stops with an
        // error.
        val jsonObject = (jsonElement as? JsonObject)
            ?: error("Serialized `VcsInferRefactoringTypeTaskParams` is not a JsonObject")
        return TaskCallData(name, jsonObject.asDataHolder())
    }
}
