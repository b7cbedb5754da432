/*
 * Posts completion requests to an Ollama server's generate endpoint. The request DTO is encoded to
 * a JSON string by hand, and the reply is decoded into the response DTO through the client's JSON
 * content negotiation.
 */
package ai.jetbrains.code.mellum.sdk.ollama

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.engine.cio.CIO
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.logging.Logging
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json

class OllamaClient(
    private val url: String = "http://localhost:11434",
    client: HttpClient = HttpClient(CIO)
) {
    /**
     * config builds a new client from the passed one and adds request logging and JSON response
     * decoding.
     */
    private val client = client.config {
        install(Logging)
        install(ContentNegotiation) { json() }
    }
    private val json = Json {
        prettyPrint = true
        ignoreUnknownKeys = true
    }

    suspend fun completion(request: OllamaCompletionRequestDTO): OllamaCompletionResponseDTO {
        // The body is sent as pre-encoded text, and prettyPrint only adds whitespace.
        val requestBody = json.encodeToString(OllamaCompletionRequestDTO.serializer(), request)
        return client.post("$url/api/generate") {
            contentType(ContentType.Application.Json)
            setBody(requestBody)
        }.body()
    }
}
