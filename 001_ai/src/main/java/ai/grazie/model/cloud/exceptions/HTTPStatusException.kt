/*
 * Maps an HTTP error status to a typed exception. `of` picks a subclass by exact code, groups
 * 500..599 into ServerError and puts any other code in Other. requireOrBadRequest throws the 400
 * kind when a check fails.
 */
package ai.grazie.model.cloud.exceptions

/**
 * An HTTP call answered with an error [status].
 */
sealed class HTTPStatusException(val status: Int, message: String) : RuntimeException("HTTP $status: $message") {
    class BadRequest(message: String) : HTTPStatusException(400, message)
    class Unauthorized(message: String) : HTTPStatusException(401, message)
    class Forbidden(message: String) : HTTPStatusException(403, message)
    class NotFound(message: String) : HTTPStatusException(404, message)
    class TooManyRequests(message: String) : HTTPStatusException(429, message)
    class ServerError(status: Int, message: String) : HTTPStatusException(status, message)
    class Other(status: Int, message: String) : HTTPStatusException(status, message)

    companion object {
        /**
         * Exact codes are matched before the range. For example, of(503, "down") reaches the range
         * branch and gives ServerError with the message "HTTP 503: down", while of(418, ...) gives
         * Other.
         */
        fun of(status: Int, message: String): HTTPStatusException = when (status) {
            400 -> BadRequest(message)
            401 -> Unauthorized(message)
            403 -> Forbidden(message)
            404 -> NotFound(message)
            429 -> TooManyRequests(message)
            in 500..599 -> ServerError(status, message)
            else -> Other(status, message)
        }
    }
}

/** Throws [HTTPStatusException.BadRequest] with [message] unless [value] holds. */
inline fun requireOrBadRequest(value: Boolean, message: () -> String) {
    // The message lambda runs only when the check fails, so building it costs nothing when the
    // value holds.
    if (!value) throw HTTPStatusException.BadRequest(message())
}
