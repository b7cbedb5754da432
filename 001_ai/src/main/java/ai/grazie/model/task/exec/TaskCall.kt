/*
 * Data class pairing a TaskID with TaskParameters; equality compares both.
 */
package ai.grazie.model.task.exec

import ai.grazie.model.task.id.TaskID

data class TaskCall(val id: TaskID, val parameters: TaskParameters)
