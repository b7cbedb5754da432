package ai.grazie.api.gateway.api.meta

import ai.grazie.model.cloud.API
import ai.grazie.model.cloud.sse.continuous.Data
import kotlinx.serialization.Serializable

/**
 * The web question-answering endpoints of the gateway: search the web, extract a page's text, and
 * answer a question as a stream of text pieces.
 */
object QaAPI {
    object SearchWeb {
        object V1 : API {
            override val path = "/user/v5/qa/web/search/v1"

            /**
             * limit defaults to 5, the same default as QaAPIClient.searchWeb.
             */
            @Serializable
            data class Request(val query: String, val limit: Int = 5)

            @Serializable
            data class Response(val results: List<Result>)

            @Serializable
            data class Result(val title: String, val url: String, val snippet: String)
        }
    }

    object ExtractWeb {
        object V1 : API {
            override val path = "/user/v5/qa/web/extract/v1"

            @Serializable
            data class Request(val url: String)

            @Serializable
            data class Response(val url: String, val content: String)
        }
    }

    object Answer {
        object V2 : API {
            override val path = "/user/v5/qa/answer/stream/v2"

            /**
             * Only Answer streams. Its Response implements Data so each `data:` line can be parsed
             * into it, while search and extract answer plain JSON bodies.
             */
            @Serializable
            data class Request(val question: String)

            /** A piece of the answer. */
            @Serializable
            data class Response(val content: String) : Data
        }
    }
}
