package ai.grazie.client.common.logging

import ai.grazie.model.cloud.API

/** Told of each request a cloud client makes. */
fun interface AnnotationLogger {
    fun log(api: API, url: String)

    companion object {
        // The default: ignores every request.
        val None = AnnotationLogger { _, _ -> }
    }
}
