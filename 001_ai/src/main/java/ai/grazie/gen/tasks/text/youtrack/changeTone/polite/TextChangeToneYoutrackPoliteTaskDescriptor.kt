/*
 * Builds task call data for the polite tone change. It encodes the parameters with the default
 * Json instance and attaches this descriptor's fixed task name.
 */
package ai.grazie.gen.tasks.text.youtrack.changeTone.polite

import ai.grazie.model.task.TaskCallData
import ai.grazie.model.task.id.TaskName
import ai.grazie.model.task.id.TaskNameDescriptor
import ai.grazie.utils.data.asDataHolder
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject

public object TextChangeToneYoutrackPoliteTaskDescriptor : TaskNameDescriptor {
    /**
     * The name ties each produced call to this task.
     */
    override val name: TaskName = TaskName("text-change-tone-youtrack-polite")

    public fun createCallData(parameters: TextChangeToneYoutrackPoliteTaskParams): TaskCallData = with(Json) {
        val params = encodeToJsonElement(TextChangeToneYoutrackPoliteTaskParams.serializer(), parameters)
        // Encoding to anything but a JSON object throws IllegalStateException.
        check(params is JsonObject) { "Serialized `TextChangeToneYoutrackPoliteTaskParams` is not a JsonObject" }
        TaskCallData(name, params.asDataHolder())
    }
}
