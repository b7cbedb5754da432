/*
 * Builds task call data for the official tone change. The parameters are encoded with the default
 * Json instance and paired with this descriptor's fixed task name.
 */
package ai.grazie.gen.tasks.text.youtrack.changeTone.official

import ai.grazie.model.task.TaskCallData
import ai.grazie.model.task.id.TaskName
import ai.grazie.model.task.id.TaskNameDescriptor
import ai.grazie.utils.data.asDataHolder
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject

public object TextChangeToneYoutrackOfficialTaskDescriptor : TaskNameDescriptor {
    /**
     * Every call data built here carries this name.
     */
    override val name: TaskName = TaskName("text-change-tone-youtrack-official")

    public fun createCallData(parameters: TextChangeToneYoutrackOfficialTaskParams): TaskCallData = with(Json) {
        val params = encodeToJsonElement(TextChangeToneYoutrackOfficialTaskParams.serializer(), parameters)
        // A non-object encoding throws IllegalStateException rather than producing call data.
        check(params is JsonObject) { "Serialized `TextChangeToneYoutrackOfficialTaskParams` is not a JsonObject" }
        TaskCallData(name, params.asDataHolder())
    }
}
