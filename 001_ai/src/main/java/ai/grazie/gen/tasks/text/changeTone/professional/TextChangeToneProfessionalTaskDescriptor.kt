/*
 * Builds the call data for the professional-tone task. createCallData encodes the parameters to
 * JSON with their generated serializer, requires an object, and pairs it with this descriptor's
 * task name.
 */
package ai.grazie.gen.tasks.text.changeTone.professional

import ai.grazie.model.task.TaskCallData
import ai.grazie.model.task.id.TaskName
import ai.grazie.model.task.id.TaskNameDescriptor
import ai.grazie.utils.data.asDataHolder
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject

object TextChangeToneProfessionalTaskDescriptor : TaskNameDescriptor {
    override val name: TaskName = TaskName("text-change-tone-professional")

    fun createCallData(parameters: TextChangeToneProfessionalTaskParams): TaskCallData {
        val dataJson = Json.encodeToJsonElement(
            TextChangeToneProfessionalTaskParams.serializer(),
            parameters
        )
        // check throws IllegalStateException with this message when the result is not a
        // JsonObject, and once it passes, dataJson is smart-cast so asDataHolder can be called on
        // it.
        check(dataJson is JsonObject) {
            "Serialized `TextChangeToneProfessionalTaskParams` is not a JsonObject"
        }
        return TaskCallData(name, dataJson.asDataHolder())
    }
}
