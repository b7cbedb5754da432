/*
 * Builds one SuspendableCloudClient from the constructor's values, with JSON.Default and
 * AuthVersion.V5, and shares it between the LLM and QA clients. The task client is built from the
 * raw values plus that cloud's annotationLogger. Each accessor makes a new client object on every
 * call.
 */
package ai.grazie.api.gateway.client

import ai.grazie.api.gateway.client.api.llm.LlmAPIClient
import ai.grazie.api.gateway.client.api.meta.QaAPIClient
import ai.grazie.api.gateway.client.api.task.TasksAPIClient
import ai.grazie.api.gateway.client.api.task.TasksWithStreamDataClient
import ai.grazie.client.common.SuspendableHTTPClient
import ai.grazie.client.common.cloud.SuspendableCloudClient
import ai.grazie.model.cloud.AuthType
import ai.grazie.model.cloud.AuthVersion
import ai.grazie.utils.json.JSON

/**
 * The client of the LLM gateway at [serverUrl]: its LLM, task and question-answering endpoints.
 */
class SuspendableAPIGatewayClient(
    val serverUrl: String,
    val client: SuspendableHTTPClient,
    val authType: AuthType = AuthType.User,
) {
    private val cloud = SuspendableCloudClient(serverUrl, authType, client, JSON.Default, AuthVersion.V5)

    fun llm(): LlmAPIClient = LlmAPIClient(cloud)
    fun qa(): QaAPIClient = QaAPIClient(cloud)
    fun tasks(): TasksAPIClient = TasksAPIClient(serverUrl, authType, client, cloud.annotationLogger)
    /**
     * Wraps a fresh tasks() client, not one shared with other callers.
     */
    fun tasksWithStreamData(): TasksWithStreamDataClient = TasksWithStreamDataClient(tasks())
}
