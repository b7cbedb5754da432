package ai.grazie.client.common.cloud

import ai.grazie.client.common.SuspendableHTTPClient
import ai.grazie.client.common.extensions.SuspendableClientExtensionsReceiveContinuousSSEInlinedMapClosure3x2
import ai.grazie.client.common.extensions.SuspendableClientExtensionsReceiveContinuousSSEV2InlinedMapClosure3x2
import ai.grazie.client.common.logging.AnnotationLogger
import ai.grazie.client.common.model.HTTPResponse
import ai.grazie.client.common.model.RequestOptions
import ai.grazie.model.cloud.API
import ai.grazie.model.cloud.AuthType
import ai.grazie.model.cloud.AuthVersion
import ai.grazie.model.cloud.exceptions.HTTPStatusException
import ai.grazie.model.cloud.sse.continuous.ContinuousSSEEvent
import ai.grazie.model.cloud.sse.continuous.parse
import ai.grazie.model.cloud.sse.continuous.parseV2
import ai.grazie.utils.json.JSON
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.serialization.KSerializer
import kotlinx.serialization.serializer

/**
 * A client of one cloud service at [url]: requests go to `url + api.path` through [httpClient], with
 * bodies encoded by [json].
 */
open class SuspendableCloudClient(
    val url: String,
    val auth: AuthType,
    val httpClient: SuspendableHTTPClient,
    val json: JSON,
    val authVersion: AuthVersion,
) {
    /**
     * Told of each request before it is sent. The default does nothing.
     */
    open var annotationLogger: AnnotationLogger = AnnotationLogger.None

    fun url(api: API): String = url.trimEnd('/') + api.path

    /** The options every request carries: who authenticates it, and [options]' own headers. */
    fun options(options: RequestOptions = RequestOptions()): RequestOptions =
        options.copy(headers = (options.headers + (AUTH_TYPE_HEADER to auth.name.lowercase())).toMutableMap())

    /**
     * The serializer is looked up from the runtime class of content. A class the module has no
     * serializer for fails here, before any request is made.
     */
    fun encode(content: Any): ByteArray = json.bytes(json.json.serializersModule.serializer(content::class.java), content)

    /** GETs [api]; an error status throws [HTTPStatusException]. */
    suspend fun get(api: API, options: RequestOptions = RequestOptions()): HTTPResponse {
        // Logged before the request, so a request that then fails is still logged.
        annotationLogger.log(api, url(api))
        // The options gain the auth-type header. api's timeout, where it has one, replaces the one
        // in options.
        return httpClient.get(url(api), options(options).withTimeout(api)).checked()
    }

    /** POSTs [content] to [api]; an error status throws [HTTPStatusException]. */
    suspend fun send(api: API, content: Any, options: RequestOptions = RequestOptions()): HTTPResponse {
        annotationLogger.log(api, url(api))
        return httpClient.send(url(api), encode(content), options(options).withTimeout(api)).checked()
    }

    /** POSTs [content] to [api] and gives the payload of each event of the stream it answers. */
    fun receiveLines(api: API, content: Any, options: RequestOptions = RequestOptions()): Flow<String> {
        annotationLogger.log(api, url(api))
        // Logged once, when the flow is built, however often it is later collected. Unlike get and
        // send, no status check happens here; that is left to httpClient.sse.
        return httpClient.sse(url(api), encode(content), options(options).withTimeout(api))
    }

    /** The data events of [api]'s stream (first protocol version); an exception event throws. */
    @Suppress("UNCHECKED_CAST")
    fun <T> receiveContinuousSSE(api: API, content: Any, dataSerializer: KSerializer<T>, options: RequestOptions = RequestOptions()): Flow<T> {
        // Each payload is parsed as it arrives; nothing is buffered.
        val events = receiveLines(api, content, options).map { ContinuousSSEEvent.parse(it, dataSerializer, json) }
        // Nothing is received until the returned flow is collected. The cast lets the collector
        // take this flow's emissions as Data values.
        return flow { events.collect(SuspendableClientExtensionsReceiveContinuousSSEInlinedMapClosure3x2<T>(this as kotlinx.coroutines.flow.FlowCollector<ai.grazie.model.cloud.sse.continuous.Data>, ContinuousSSEEvent)) }
    }

    /** The data events of [api]'s stream (second protocol version); an exception event throws. */
    @Suppress("UNCHECKED_CAST")
    fun <T> receiveContinuousSSEV2(api: API, content: Any, dataSerializer: KSerializer<T>, options: RequestOptions = RequestOptions()): Flow<T> {
        // Same as receiveContinuousSSE but parsed with the second protocol version.
        val events = receiveLines(api, content, options).map { ContinuousSSEEvent.parseV2(it, dataSerializer, json) }
        return flow { events.collect(SuspendableClientExtensionsReceiveContinuousSSEV2InlinedMapClosure3x2<T>(this as kotlinx.coroutines.flow.FlowCollector<ai.grazie.model.cloud.sse.continuous.Data>, ContinuousSSEEvent)) }
    }

    /**
     * Any status outside 200..299 throws, carrying the body, or an empty string where there is
     * none.
     */
    private fun HTTPResponse.checked(): HTTPResponse =
        if (isSuccess) this else throw HTTPStatusException.of(status, content.orEmpty())

    companion object {
        // Its value is the auth type's name in lower case.
        const val AUTH_TYPE_HEADER = "Grazie-Authenticate-Type"
    }
}

/** These options with [api]'s time limit, where it has one. */
fun RequestOptions.withTimeout(api: API): RequestOptions = api.timeout?.let { copy(timeout = it) } ?: this
