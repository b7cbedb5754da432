package ai.grazie.client.common.model

/** An HTTP answer: its [status], its body as text and its headers. */
class HTTPResponse(val status: Int, val content: String?, val headers: Map<String, List<String>> = emptyMap()) {
    /**
     * Only 2xx counts as success, so redirects and every other status fail.
     */
    val isSuccess: Boolean get() = status in 200..299
}
