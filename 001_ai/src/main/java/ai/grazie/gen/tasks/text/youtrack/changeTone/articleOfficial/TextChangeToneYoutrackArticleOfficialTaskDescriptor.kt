/*
 * Turns a params object into call data for one fixed task name: the params are serialized to JSON,
 * required to be a JSON object, and then wrapped together with that name.
 */
package ai.grazie.gen.tasks.text.youtrack.changeTone.articleOfficial

import ai.grazie.model.task.TaskCallData
import ai.grazie.model.task.id.TaskName
import ai.grazie.model.task.id.TaskNameDescriptor
import ai.grazie.utils.data.asDataHolder
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject

public object TextChangeToneYoutrackArticleOfficialTaskDescriptor: TaskNameDescriptor {
    override val name: TaskName = TaskName("text-change-tone-youtrack-article-official")

    public fun createCallData(parameters: TextChangeToneYoutrackArticleOfficialTaskParams): TaskCallData {
        val jsonElement = Json.encodeToJsonElement(TextChangeToneYoutrackArticleOfficialTaskParams.serializer(), parameters)
        // A data class normally serializes to a JSON object. If it does not, check throws
        // IllegalStateException, so only an object ever reaches asDataHolder.
        check(jsonElement is JsonObject) { "Serialized `TextChangeToneYoutrackArticleOfficialTaskParams` is not a JsonObject" }
        return TaskCallData(name, jsonElement.asDataHolder())
    }
}
