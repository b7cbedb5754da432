/*
 * Sends the requests of a suspendable HTTP client through a Ktor client. GETs and JSON POSTs are
 * read whole into an HTTPResponse holding the status, body text and headers, and a streaming POST
 * is read line by line as server-sent events. Every request builder first passes the options'
 * headers and time limit through the private apply helper. Only the stream checks its own status,
 * because no HTTPResponse is built for it.
 */
package ai.grazie.client.ktor

import ai.grazie.client.common.SuspendableHTTPClient
import ai.grazie.client.common.model.HTTPResponse
import ai.grazie.client.common.model.RequestOptions
import ai.grazie.model.cloud.exceptions.HTTPStatusException
import io.ktor.client.HttpClient
import io.ktor.client.engine.cio.CIO
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.timeout
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.preparePost
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsChannel
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.utils.io.readUTF8Line
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * [SuspendableHTTPClient] over a Ktor [HttpClient].
 */
class GrazieKtorHTTPClient(private val client: HttpClient) : SuspendableHTTPClient {
    /**
     * A call such as apply(options) in the builders below resolves to this helper, because the
     * standard apply takes a block, not options.
     */
    private fun HttpRequestBuilder.apply(options: RequestOptions) {
        options.headers.forEach { (name, value) -> header(name, value) }
        // A limit is set only where the options carry one, e.g. 30 seconds becomes
        // requestTimeoutMillis = 30000. It relies on the HttpTimeout plugin, which Client.default
        // installs.
        options.timeout?.let { timeout -> timeout { requestTimeoutMillis = timeout.inWholeMilliseconds } }
    }

    /**
     * The whole body is read as text, and each header name keeps all its values, e.g. two
     * Set-Cookie lines become one key with a list of two.
     */
    private suspend fun HttpResponse.toResponse() =
        HTTPResponse(status.value, bodyAsText(), headers.entries().associate { it.key to it.value })

    override suspend fun send(url: String, body: ByteArray, options: RequestOptions): HTTPResponse = client.post(url) {
        apply(options)
        contentType(ContentType.Application.Json)
        setBody(body)
    }.toResponse()

    override suspend fun get(url: String, options: RequestOptions): HTTPResponse = client.get(url) { apply(options) }.toResponse()

    /**
     * The flow is cold: the request goes out only when the flow is collected, and again on each
     * collection. The response stays open inside execute until the stream ends or the collector
     * stops.
     */
    override fun sse(url: String, body: ByteArray, options: RequestOptions): Flow<String> = flow {
        client.preparePost(url) {
            apply(options)
            contentType(ContentType.Application.Json)
            header("Accept", "text/event-stream")
            setBody(body)
        }.execute { response ->
            if (response.status.value !in 200..299) throw HTTPStatusException.of(response.status.value, response.bodyAsText())
            // By the time this runs, an error status has already thrown. Reading a channel rather
            // than the whole text emits lines as they arrive.
            val channel = response.bodyAsChannel()
            while (true) {
                // readUTF8Line returns null at the end of the stream, which ends the loop.
                val line = channel.readUTF8Line() ?: break
                // Only data fields pass, without "data:" and leading spaces, e.g. `data: {"a":1}`
                // emits `{"a":1}`. Event, id, comment and blank separator lines are dropped, and
                // each line of a multi-line data event comes out as a separate string.
                if (line.startsWith("data:")) emit(line.removePrefix("data:").trimStart())
            }
        }
    }

    object Client {
        /**
         * One shared client is built on first use with the CIO engine and the timeout plugin, so
         * the limits set by apply take effect. By default lazy is synchronized, so concurrent
         * first calls build it only once.
         */
        val default: GrazieKtorHTTPClient by lazy { GrazieKtorHTTPClient(HttpClient(CIO) { install(HttpTimeout) }) }
    }
}
