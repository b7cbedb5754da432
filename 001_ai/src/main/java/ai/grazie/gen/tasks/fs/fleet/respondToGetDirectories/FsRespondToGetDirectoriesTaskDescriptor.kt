/*
 * Turns task parameters into call data for the fs-respond-to-get-directories task by encoding them
 * to JSON and wrapping the result with the task name.
 */
package ai.grazie.gen.tasks.fs.fleet.respondToGetDirectories

import ai.grazie.model.task.TaskCallData
import ai.grazie.model.task.id.TaskName
import ai.grazie.model.task.id.TaskNameDescriptor
import ai.grazie.utils.data.asDataHolder
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject

object FsRespondToGetDirectoriesTaskDescriptor : TaskNameDescriptor {
    override val name: TaskName = TaskName("fs-respond-to-get-directories")

    fun createCallData(parameters: FsRespondToGetDirectoriesTaskParams): TaskCallData {
        val data = Json.encodeToJsonElement(FsRespondToGetDirectoriesTaskParams.serializer(), parameters)
        // Throws IllegalStateException if the encoded parameters are not a JSON object, so only
        // objects get wrapped.
        check(data is JsonObject) { "Serialized `FsRespondToGetDirectoriesTaskParams` is not a JsonObject" }
        return TaskCallData(name, data.asDataHolder())
    }
}
