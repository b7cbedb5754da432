/*
 * Builds the TaskCallData for "text-improve-youtrack-fix" by encoding the params with kotlinx Json
 * and pairing the result with this task's name.
 */
package ai.grazie.gen.tasks.text.youtrack.improve.fixComment

import ai.grazie.model.task.TaskCallData
import ai.grazie.model.task.id.TaskName
import ai.grazie.model.task.id.TaskNameDescriptor
import ai.grazie.utils.data.asDataHolder
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

object TextImproveYoutrackFixTaskDescriptor : TaskNameDescriptor {
    override val name: TaskName = TaskName("text-improve-youtrack-fix")

    fun createCallData(parameters: TextImproveYoutrackFixTaskParams): TaskCallData {
        val jsonElement: JsonElement = Json.encodeToJsonElement(TextImproveYoutrackFixTaskParams.serializer(), parameters)
        // A data class with one String field encodes to an object such as {"text":"abc"}, so this
        // check passes for it. On failure it throws IllegalStateException and no call data is
        // built.
        check(jsonElement is JsonObject) { "Serialized `TextImproveYoutrackFixTaskParams` is not a JsonObject" }
        return TaskCallData(name, jsonElement.asDataHolder())
    }
}
