package ai.grazie.client.common.model

import kotlin.time.Duration

/** Extra headers and the time limit of one request. */
data class RequestOptions(
    val headers: MutableMap<String, String> = mutableMapOf(),
    val timeout: Duration? = null,
)
