/*
 * searchWeb and extractWeb each send one request and parse its body only after checked accepts the
 * status. answer chains two cold flow stages over cloud.receiveLines: a line parser given the
 * response serializer, and then a checker given the ContinuousSSEEvent companion.
 */
package ai.grazie.api.gateway.client.api.meta

import ai.grazie.api.gateway.api.meta.QaAPI
import ai.grazie.client.common.cloud.SuspendableCloudClient
import ai.grazie.client.common.model.HTTPResponse
import ai.grazie.client.common.model.RequestOptions
import ai.grazie.model.cloud.exceptions.HTTPStatusException
import ai.grazie.model.cloud.sse.continuous.ContinuousSSEEvent
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * Web search, page extraction and streamed answers of the gateway.
 */
class QaAPIClient(private val cloud: SuspendableCloudClient) {
    /**
     * A success with no body yields an empty string, and any other status throws an
     * HTTPStatusException built from the status and the body.
     */
    private suspend fun checked(response: HTTPResponse): String =
        if (response.isSuccess) response.content.orEmpty() else throw HTTPStatusException.of(response.status, response.content.orEmpty())

    suspend fun searchWeb(query: String, limit: Int = 5): QaAPI.SearchWeb.V1.Response {
        val api = QaAPI.SearchWeb.V1
        // The closure object is built with the API, the JSON, the request and the options, then
        // called with cloud to get the response; the default limit of 5 matches the Request
        // default.
        val response = QaAPIClientSearchWebInlinedSendAndGetDefaultClosure(api, cloud.json, QaAPI.SearchWeb.V1.Request(query, limit), cloud.options(RequestOptions()))(cloud)
        return cloud.json.parse(QaAPI.SearchWeb.V1.Response.serializer(), checked(response))
    }

    suspend fun extractWeb(url: String): QaAPI.ExtractWeb.V1.Response {
        val api = QaAPI.ExtractWeb.V1
        val response = QaAPIClientExtractWebInlinedSendAndGetDefaultClosure(api, cloud.json, QaAPI.ExtractWeb.V1.Request(url), cloud.options(RequestOptions()))(cloud)
        return cloud.json.parse(QaAPI.ExtractWeb.V1.Response.serializer(), checked(response))
    }

    /** The answer to [question], piece by piece; an exception event throws. */
    fun answer(question: String): Flow<QaAPI.Answer.V2.Response> {
        val lines = cloud.receiveLines(QaAPI.Answer.V2, QaAPI.Answer.V2.Request(question))
        val events = flow { lines.collect(AnswerStreamEventParser(this, QaAPI.Answer.V2.Response.serializer(), cloud.json) as kotlinx.coroutines.flow.FlowCollector<String>) }
        return flow { events.collect(AnswerStreamEventChecker<QaAPI.Answer.V2.Response>(this, ContinuousSSEEvent)) }
    }
}
