/*
 * Builds the TaskCallData for the task named "vcs-determine-mr-comment-type" in the same way as
 * the answer-question descriptor. The params are encoded with the default Json instance, required
 * to be a JSON object, and handed over as a data holder.
 */
package ai.grazie.gen.tasks.vcs.mr.determineCommentType

import ai.grazie.model.task.TaskCallData
import ai.grazie.model.task.id.TaskName
import ai.grazie.model.task.id.TaskNameDescriptor
import ai.grazie.utils.data.asDataHolder
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

object VcsDetermineMrCommentTypeTaskDescriptor : TaskNameDescriptor {
    override val name: TaskName = TaskName("vcs-determine-mr-comment-type")

    fun createCallData(parameters: VcsDetermineMrCommentTypeTaskParams): TaskCallData {
        val jsonElement: JsonElement = Json.encodeToJsonElement(
            VcsDetermineMrCommentTypeTaskParams.serializer(),
            parameters,
        )
        // The params class encodes to a JSON object, so this check only fails if the encoding
        // changes. In that case it throws IllegalStateException with the given message, and no
        // TaskCallData is created.
        check(jsonElement is JsonObject) { "Serialized `VcsDetermineMrCommentTypeTaskParams` is not a JsonObject" }
        return TaskCallData(name, jsonElement.asDataHolder())
    }
}
