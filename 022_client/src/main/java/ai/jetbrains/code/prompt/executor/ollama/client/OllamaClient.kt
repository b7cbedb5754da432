/*
 * Sends a chat request to an Ollama server's /api/chat endpoint and decodes the JSON reply into a
 * response object, over a Ktor client that logs traffic and handles JSON.
 */
package ai.jetbrains.code.prompt.executor.ollama.client

import ai.grazie.utils.json.JSON
import ai.jetbrains.code.prompt.executor.ollama.client.dto.OllamaChatRequestDTO
import ai.jetbrains.code.prompt.executor.ollama.client.dto.OllamaChatResponseDTO
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.engine.cio.CIO
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.logging.Logging
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.contentType
import io.ktor.serialization.kotlinx.json.json

class OllamaClient(private val url: String = "http://localhost:11434", client: HttpClient = HttpClient(CIO)) {
    /**
     * config builds a separate client from the given one's settings, adding logging and JSON
     * content negotiation.
     */
    private val client = client.config {
        install(Logging)
        install(ContentNegotiation) {
            json()
        }
    }

    suspend fun chat(request: OllamaChatRequestDTO): OllamaChatResponseDTO {
        // The request body is serialized to a string here first.
        val requestBody = JSON.Default.string(OllamaChatRequestDTO.serializer(), request)
        // The installed JSON negotiation decodes the response through body().
        return client.request("$url/api/chat") {
            contentType(ContentType.Application.Json)
            setBody(requestBody)
            method = HttpMethod.Post
        }.body()
    }
}
