/*
 * Captures everything needed for one SearchWeb request: endpoint, JSON codec, body and options.
 * The send can then run later against whichever SuspendableCloudClient the closure is invoked
 * with, and it returns that client's raw HTTP response.
 */
package ai.grazie.api.gateway.client.api.meta

import ai.grazie.api.gateway.api.meta.QaAPI
import ai.grazie.client.common.cloud.SuspendableCloudClient
import ai.grazie.client.common.cloud.withTimeout
import ai.grazie.client.common.model.HTTPResponse
import ai.grazie.client.common.model.RequestOptions
import ai.grazie.model.cloud.API
import ai.grazie.utils.json.JSON
import kotlinx.serialization.SerializationStrategy

class QaAPIClientSearchWebInlinedSendAndGetDefaultClosure(
    private val api: API,
    private val json: JSON,
    private val content: Any?,
    private val options: RequestOptions,
) : suspend (SuspendableCloudClient) -> HTTPResponse {
    override suspend fun invoke(client: SuspendableCloudClient): HTTPResponse {
        // The unchecked cast widens the SearchWeb V1 request serializer to Any? so the untyped
        // content can be encoded. The target URL and the timeout added to the options both come
        // from the same api value.
        @Suppress("UNCHECKED_CAST")
        return client.httpClient.send(
            client.url(api),
            json.bytes(QaAPI.SearchWeb.V1.Request.serializer() as SerializationStrategy<Any?>, content),
            options.withTimeout(api)
        )
    }
}
