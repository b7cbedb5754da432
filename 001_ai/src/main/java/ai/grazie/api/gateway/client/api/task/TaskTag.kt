package ai.grazie.api.gateway.client.api.task

import ai.grazie.api.gateway.api.task.TaskAPI
import ai.grazie.model.task.id.TaskTag

/** Puts [taskTag], where there is one, into the request [headers]. */
fun addTaskTag(headers: MutableMap<String, String>, taskTag: TaskTag?) {
    // A null tag leaves the headers untouched; otherwise an existing tag header is replaced.
    taskTag?.let { headers[TaskAPI.TASK_TAG_HEADER] = it.tag }
}
