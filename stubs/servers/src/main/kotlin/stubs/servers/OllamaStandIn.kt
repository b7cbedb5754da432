// Stand-in for an Ollama-compatible model server, which can't be had here: answers
// POST /api/generate and POST /api/chat on 127.0.0.1 with text computed from the request.
package stubs.servers

import com.sun.net.httpserver.HttpExchange
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import java.time.Instant

/**
 * The Ollama-compatible stand-in. `/api/generate` answers the text between the prompt's prefix and
 * suffix markers (fill-in-the-middle) as its last line upper-cased, or, for a plain prompt, its last
 * line upper-cased; `/api/chat` answers "You said: <last user message>".
 */
class OllamaStandIn(port: Int = 0) : StubHttpServer(port) {
    override fun handle(exchange: HttpExchange) {
        val request = kotlinx.serialization.json.Json.parseToJsonElement(exchange.requestBody.readBytes().decodeToString()).jsonObject
        val model = request["model"]?.jsonPrimitive?.contentOrNull.orEmpty()
        // Both routes answer one JSON object whatever `stream` says; Ollama itself streams
        // newline-delimited chunks unless `stream` is false.
        when (exchange.requestURI.path) {
            "/api/generate" -> {
                val prompt = request["prompt"]?.jsonPrimitive?.contentOrNull.orEmpty()
                respond(exchange, 200, buildJsonObject {
                    put("model", model)
                    put("created_at", Instant.now().toString())
                    put("response", generate(prompt))
                    put("done", true)
                    put("done_reason", "stop")
                }.toString())
            }
            "/api/chat" -> {
                val messages = request["messages"] as? JsonArray ?: JsonArray(emptyList())
                val last = messages.map { it.jsonObject }.lastOrNull { it["role"]?.jsonPrimitive?.contentOrNull == "user" }
                val content = last?.get("content")?.jsonPrimitive?.contentOrNull.orEmpty()
                respond(exchange, 200, buildJsonObject {
                    put("model", model)
                    put("created_at", Instant.now().toString())
                    put("message", buildJsonObject { put("role", "assistant"); put("content", "You said: $content") })
                    put("done", true)
                    put("done_reason", "stop")
                }.toString())
            }
            else -> respond(exchange, 404, """{"error":"no route ${exchange.requestURI.path}"}""")
        }
    }

    private fun generate(prompt: String): String {
        val markers = Regex("<\\|?fim_(prefix|suffix|middle)\\|?>")
        val start = Regex("<\\|?fim_prefix\\|?>").find(prompt)?.range?.last?.plus(1) ?: 0
        val prefix = prompt.substring(start).split(markers).first()
        return prefix.trimEnd().substringAfterLast('\n').trim().uppercase()
    }
}
