/*
 * Builds call data for the deprecated text-paraphrase-v3 task by serializing the parameters to a
 * JSON element and wrapping that object together with this task's name.
 */
package ai.grazie.gen.tasks.text.paraphrase

import ai.grazie.model.task.TaskCallData
import ai.grazie.model.task.id.TaskName
import ai.grazie.model.task.id.TaskNameDescriptor
import ai.grazie.utils.data.asDataHolder
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject

@Deprecated(message = "Use the `rewrite-full` task instead.")
public object TextParaphraseV3TaskDescriptor : TaskNameDescriptor {
    override val name: TaskName = TaskName("text-paraphrase-v3")

    public fun createCallData(parameters: TextParaphraseV3TaskParams): TaskCallData {
        val jsonElement = Json.encodeToJsonElement(
            TextParaphraseV3TaskParams.serializer(),
            parameters
        )

        // The parameters must serialize to a JSON object, because only an object is wrapped into a
        // data holder; any other shape throws IllegalStateException.
        check(jsonElement is JsonObject) { "Serialized `${TextParaphraseV3TaskParams::class.simpleName}` is not a JsonObject" }
        return TaskCallData(name, jsonElement.asDataHolder())
    }
}
