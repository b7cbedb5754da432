/*
 * Builds TaskCallData for the wait task name: createCallData encodes a
 * TextWriteYoutrackCommentWaitTaskParams to a JSON tree with the default Json instance, then wraps
 * it as a data holder next to that name.
 */
package ai.grazie.gen.tasks.text.youtrack.writeComment.wait

import ai.grazie.model.task.TaskCallData
import ai.grazie.model.task.id.TaskName
import ai.grazie.model.task.id.TaskNameDescriptor
import ai.grazie.utils.data.asDataHolder
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject

object TextWriteYoutrackCommentWaitTaskDescriptor : TaskNameDescriptor {
    override val name: TaskName = TaskName("text-write-youtrack-comment-wait")

    public fun createCallData(parameters: TextWriteYoutrackCommentWaitTaskParams): TaskCallData {
        val serialized = Json.encodeToJsonElement(
            TextWriteYoutrackCommentWaitTaskParams.serializer(),
            parameters,
        )
        // The tree is wrapped only when it is an object, and anything else fails check with
        // IllegalStateException.
        check(serialized is JsonObject) { "Serialized `TextWriteYoutrackCommentWaitTaskParams` is not a JsonObject" }
        return TaskCallData(name, serialized.asDataHolder())
    }
}
