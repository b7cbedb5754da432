package ai.grazie.model.task

import ai.grazie.model.task.data.v3.TaskStreamData
import ai.grazie.model.task.id.TaskName
import ai.grazie.model.task.id.TaskTag
import ai.grazie.model.task.roster.TasksRoster
import ai.grazie.utils.data.DataHolder
import kotlinx.coroutines.flow.Flow

/** A call of task [name] with its parameters as named JSON values. */
data class TaskCallData(val name: TaskName, val data: DataHolder)

/** Runs the tasks of the gateway's task library. */
interface SuspendableTasksService {
    /** Runs [taskCall], with [taskTag] where one is chosen, and streams its answer. */
    suspend fun execute(taskCall: TaskCallData, taskTag: TaskTag? = null): Flow<TaskStreamData>

    /** The tasks the gateway offers. */
    suspend fun roster(): TasksRoster
}
