/*
 * Builds a TaskID from a task call message's taskName and taskTag.
 */
package ai.grazie.model.task.library.v2.chat

import ai.grazie.model.task.id.TaskID

public fun TasksChatTaskCallMessage.taskId(): TaskID = TaskID(taskName, taskTag)
