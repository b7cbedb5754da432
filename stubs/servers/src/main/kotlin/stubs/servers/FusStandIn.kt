// Stand-in for a usage-statistics server, which can't be had here: on 127.0.0.1 it serves the
// configuration document naming its own send and metadata endpoints, the metadata document accepting the
// groups and events the usage-statistics feature (003_report) reports, and records the reports posted.
package stubs.servers

import com.sun.net.httpserver.HttpExchange
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import java.util.concurrent.CopyOnWriteArrayList

/** The usage-statistics stand-in: `GET /config`, `GET`/`HEAD /metadata`, `POST /send` (recorded in [reports]). */
class FusStandIn(port: Int = 0) : StubHttpServer(port) {
    /** The JSON reports posted to the send endpoint, in the order they came. */
    val reports: MutableList<String> = CopyOnWriteArrayList()

    /** The events of the recorded reports, in order: each event's id and data. */
    val events: List<Pair<String, JsonObject>>
        get() = reports.flatMap { report ->
            Json.parseToJsonElement(report).jsonObject.getValue("records").jsonArray.flatMap { it.jsonObject.getValue("events").jsonArray }.map { event ->
                val action = event.jsonObject.getValue("event").jsonObject
                action.getValue("id").jsonPrimitive.content to action.getValue("data").jsonObject
            }
        }

    override fun handle(exchange: HttpExchange) {
        when (exchange.requestURI.path) {
            CONFIG_PATH -> respond(exchange, 200, """{"endpoints": {"send": "$url/send", "metadata": "$url/metadata"}}""")
            "/metadata" -> if (exchange.requestMethod == "HEAD") exchange.sendResponseHeaders(200, -1) else respond(exchange, 200, METADATA)
            "/send" -> {
                reports += exchange.requestBody.readBytes().decodeToString()
                respond(exchange, 200, "")
            }
            else -> respond(exchange, 404, """{"error":"no route ${exchange.requestURI.path}"}""")
        }
    }

    companion object {
        const val CONFIG_PATH = "/config"

        /** The groups `koog.agent` and `koog.llm` with their events and the rule of each field. */
        private val METADATA = """
            {"regexps": {"hash": "[0-9a-f]{64}", "number": "-?\\d+"}, "groups": [
              {"id": "koog.agent", "events": ["agent.started", "agent.finished"], "anonymized": ["session_id"],
               "fields": {"session_id": "{regexp#hash}", "agent_name": "{regexp:[a-zA-Z0-9][-a-zA-Z0-9]{5,19}}",
                          "start_time_s": "{regexp#number}", "finish_time_s": "{regexp#number}", "status": "{enum:Success|Error}"}},
              {"id": "koog.llm", "events": ["llm.request"], "anonymized": ["session_id"],
               "fields": {"session_id": "{regexp#hash}", "provider": "{regexp:[a-z0-9-]+}", "id": "{regexp:[a-z0-9-]+:.+}",
                          "input_tokens_sent": "{regexp#number}", "output_tokens_sent": "{regexp#number}",
                          "total_tokens_sent": "{regexp#number}", "timestamp_s": "{regexp#number}"}}]}
        """.trimIndent()
    }
}
