/*
 * Builds the TaskCallData for the task named "vcs-answer-mr-question". The params are encoded to a
 * JsonElement with the default Json instance, checked to be a JSON object, and wrapped as a data
 * holder under that task name.
 */
package ai.grazie.gen.tasks.vcs.mr.answerQuestion

import ai.grazie.model.task.TaskCallData
import ai.grazie.model.task.id.TaskName
import ai.grazie.model.task.id.TaskNameDescriptor
import ai.grazie.utils.data.asDataHolder
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

object VcsAnswerMrQuestionTaskDescriptor : TaskNameDescriptor {
    override val name: TaskName = TaskName("vcs-answer-mr-question")

    fun createCallData(parameters: VcsAnswerMrQuestionTaskParams): TaskCallData {
        val jsonElement: JsonElement = Json.encodeToJsonElement(
            VcsAnswerMrQuestionTaskParams.serializer(),
            parameters,
        )
        // A @Serializable data class encodes to a JSON object, so this check only fails if the
        // encoding changes. In that case it throws IllegalStateException before asDataHolder is
        // reached.
        check(jsonElement is JsonObject) { "Serialized `VcsAnswerMrQuestionTaskParams` is not a JsonObject" }
        return TaskCallData(name, jsonElement.asDataHolder())
    }
}
