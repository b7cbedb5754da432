package ai.grazie.client.common

import ai.grazie.client.common.model.HTTPResponse
import ai.grazie.client.common.model.RequestOptions
import ai.grazie.model.auth.v5.AuthData
import ai.grazie.model.cloud.exceptions.HTTPStatusException
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow

/**
 * A suspending HTTP client: JSON bodies are sent as bytes, answers come back as text, and a
 * server-sent event stream as the flow of its `data:` payloads.
 */
interface SuspendableHTTPClient {
    /** POSTs [body] to [url]. */
    suspend fun send(url: String, body: ByteArray, options: RequestOptions = RequestOptions()): HTTPResponse

    suspend fun get(url: String, options: RequestOptions = RequestOptions()): HTTPResponse

    /**
     * POSTs [body] to [url] and gives the payload of each `data:` line of the event stream it
     * answers. An error status throws [HTTPStatusException] when collected.
     */
    fun sse(url: String, body: ByteArray, options: RequestOptions = RequestOptions()): Flow<String>

    /** Adds the authentication headers of [authData] to every request of [coreClient]. */
    class WithV5(private val coreClient: SuspendableHTTPClient, private val authData: AuthData) : SuspendableHTTPClient {
        // In headers + the auth map the right side wins, so the auth header replaces a caller's
        // value of the same name.
        private fun RequestOptions.authenticated(): RequestOptions = copy(headers = (headers + buildMap {
            put(AUTH_HEADER, authData.token)
            // Without an agent, no agent header is sent.
            authData.agent?.let { put(AGENT_HEADER, "${it.name}/${it.version}") }
        }).toMutableMap())

        override suspend fun send(url: String, body: ByteArray, options: RequestOptions) = coreClient.send(url, body, options.authenticated())
        override suspend fun get(url: String, options: RequestOptions) = coreClient.get(url, options.authenticated())
        override fun sse(url: String, body: ByteArray, options: RequestOptions) = coreClient.sse(url, body, options.authenticated())

        companion object {
            /** The header that carries the token, unless the request names another (see AuthType). */
            const val AUTH_HEADER = "Grazie-Authenticate-JWT"
            const val AGENT_HEADER = "Grazie-Agent"
        }
    }
}

/**
 * Retries a request that the server answers with 429 (too many requests), waiting [initialDelayMillis]
 * and then twice as long each time, at most [maxRetries] times.
 */
class SuspendableClientWithBackoff(
    private val client: SuspendableHTTPClient,
    private val maxRetries: Int = 3,
    private val initialDelayMillis: Long = 500,
) : SuspendableHTTPClient {
    /**
     * With the defaults there are up to 3 waits of 500, 1000 and 2000 ms, so at most maxRetries +
     * 1 requests are made.
     */
    private suspend fun retrying(request: suspend () -> HTTPResponse): HTTPResponse {
        var wait = initialDelayMillis
        repeat(maxRetries) {
            val response = request()
            // Only 429 leads to a retry. Any other status returns at once, and an exception from
            // request propagates without a retry.
            if (response.status != 429) return response
            delay(wait)
            wait *= 2
        }
        // The last try has no wait after it; its response is returned even if it is still 429.
        return request()
    }

    override suspend fun send(url: String, body: ByteArray, options: RequestOptions) = retrying { client.send(url, body, options) }
    override suspend fun get(url: String, options: RequestOptions) = retrying { client.get(url, options) }

    /**
     * For a stream, a 429 arrives as HTTPStatusException.TooManyRequests thrown while collecting,
     * not as a status. A retry collects a fresh stream from its first line.
     */
    override fun sse(url: String, body: ByteArray, options: RequestOptions): Flow<String> = kotlinx.coroutines.flow.flow {
        var wait = initialDelayMillis
        var attempt = 0
        while (true) {
            try {
                client.sse(url, body, options).collect { emit(it) }
                return@flow
            } catch (e: HTTPStatusException.TooManyRequests) {
                // attempt counts the retries. With maxRetries 3 the fourth 429 is rethrown, the
                // same limit as send and get.
                if (attempt++ >= maxRetries) throw e
                delay(wait)
                wait *= 2
            }
        }
    }
}
