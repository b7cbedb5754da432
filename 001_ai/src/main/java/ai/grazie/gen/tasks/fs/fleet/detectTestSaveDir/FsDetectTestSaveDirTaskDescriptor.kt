/*
 * Names the fs-detect-test-save-dir task and builds its call data: the parameters are encoded to
 * JSON, checked to be an object, then wrapped as a data holder under this task name.
 */
package ai.grazie.gen.tasks.fs.fleet.detectTestSaveDir

import ai.grazie.model.task.TaskCallData
import ai.grazie.model.task.id.TaskName
import ai.grazie.model.task.id.TaskNameDescriptor
import ai.grazie.utils.data.asDataHolder
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject

object FsDetectTestSaveDirTaskDescriptor: TaskNameDescriptor {
    override val name: TaskName = TaskName("fs-detect-test-save-dir")
    
    /**
    * Create [TaskCallData] from [FsDetectTestSaveDirTaskParams]
    */
    fun createCallData(parameters: FsDetectTestSaveDirTaskParams): TaskCallData {
        val serialized = Json.encodeToJsonElement(FsDetectTestSaveDirTaskParams.serializer(), parameters)
        // Only a JSON object is turned into the data holder; any other encoding throws
        // IllegalStateException.
        if (serialized !is JsonObject) {
            error("Serialized `FsDetectTestSaveDirTaskParams` is not a JsonObject")
        }   
        return TaskCallData(name = name, data = serialized.asDataHolder())
    }
}
