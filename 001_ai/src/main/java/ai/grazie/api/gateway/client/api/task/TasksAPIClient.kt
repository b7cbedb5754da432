/*
 * Client for the gateway's task endpoints, built on SuspendableCloudClient with default JSON and
 * V5 authentication. execute streams one task run as server-sent events and converts each item to
 * TaskStreamData. It passes the optional tag to addTaskTag along with the request headers. roster
 * fetches the ids of the available tasks.
 */
package ai.grazie.api.gateway.client.api.task

import ai.grazie.api.gateway.api.task.TaskAPI
import ai.grazie.api.gateway.api.task.toTaskStreamData
import ai.grazie.client.common.SuspendableHTTPClient
import ai.grazie.client.common.cloud.SuspendableCloudClient
import ai.grazie.client.common.logging.AnnotationLogger
import ai.grazie.client.common.model.RequestOptions
import ai.grazie.model.cloud.AuthType
import ai.grazie.model.cloud.AuthVersion
import ai.grazie.model.task.SuspendableTasksService
import ai.grazie.model.task.TaskCallData
import ai.grazie.model.task.data.v3.TaskStreamData
import ai.grazie.model.task.id.TaskTag
import ai.grazie.model.task.roster.TasksRoster
import ai.grazie.utils.json.JSON

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class TasksAPIClient(
    url: String,
    auth: AuthType,
    client: SuspendableHTTPClient,
    annotationLogger: AnnotationLogger,
) : SuspendableCloudClient(
    url,
    auth,
    client,
    JSON.Default,
    AuthVersion.V5,
), SuspendableTasksService {
    override var annotationLogger: AnnotationLogger = annotationLogger

    override suspend fun execute(
        taskCall: TaskCallData,
        taskTag: TaskTag?
    ): Flow<TaskStreamData> {
        // The task's name selects the V4 stream API descriptor, and only the call's data goes into
        // the request body.
        val api = TaskAPI.Stream.V4(taskCall.name.name)
        val content = TaskAPI.Stream.V4.Request(taskCall.data)

        // map runs lazily, so each item is converted with toTaskStreamData only as the returned
        // flow is collected.
        return receiveContinuousSSE(
            api, content, TaskAPI.Stream.V4.TaskDataSerializer,
            options = RequestOptions().also { addTaskTag(it.headers, taskTag) }
        ).map { it.toTaskStreamData() }
    }

    override suspend fun roster(): TasksRoster {
        val api = TaskAPI.Roster
        // The !! throws NullPointerException when the response has no content; otherwise the body
        // is parsed with the default JSON settings.
        val response: TaskAPI.Roster.Response = JSON.Default.parse(TaskAPI.Roster.Response.serializer(), get(api).content!!)

        // Converting the ids to a set drops any duplicates before the roster is built.
        return TasksRoster.of(response.ids.toSet())
    }
}
