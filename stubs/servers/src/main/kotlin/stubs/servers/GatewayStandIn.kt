// Stand-in for the LLM gateway, which can't be had here: answers the gateway endpoints that the
// project's client calls (LlmAPI chat and completion streams, task streams and roster, the platform
// configuration, web QA) on 127.0.0.1, with replies computed from each request. Paths and JSON shapes
// come from the project's own LlmAPI/TaskAPI/QaAPI classes.
package stubs.servers

import ai.grazie.api.gateway.api.llm.LlmAPI
import ai.grazie.api.gateway.api.meta.QaAPI
import ai.grazie.api.gateway.api.task.TaskAPI
import ai.grazie.api.gateway.client.PlatformConfiguration
import ai.grazie.model.cloud.API
import ai.grazie.model.cloud.sse.continuous.ContinuousSSEExceptionEventV2
import ai.grazie.model.llm.chat.tool.LLMTool
import ai.grazie.model.llm.chat.v5.LLMChatFunctionMessage
import ai.grazie.model.llm.chat.v5.LLMChatToolMessage
import ai.grazie.model.llm.chat.v5.LLMChatUserMessage
import ai.grazie.model.llm.data.stream.LLMStreamFinishReason
import ai.grazie.model.llm.parameters.LLMParameters
import ai.grazie.quota.Quota
import ai.grazie.utils.json.JSON
import ai.grazie.utils.mpp.money.Credit
import com.sun.net.httpserver.HttpExchange
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import java.util.concurrent.atomic.AtomicInteger

/**
 * The gateway stand-in. A chat answers "You said: <last user message>" in two text frames; where the
 * request offers tools (or functions) and the last message is the user's, it calls the first tool
 * instead, its arguments over two frames. Quota and finish frames follow where the protocol version
 * has them. A last user message holding `[error]` gets an error event, one holding `[429]` gets
 * HTTP 429 on every other request.
 */
class GatewayStandIn(port: Int = 0) : StubHttpServer(port) {
    private val json = JSON.Default
    private val tooManyRequests = AtomicInteger()
    private val calls = AtomicInteger()

    /** The roster lists the tasks (`name:tag`) this stand-in has run. */
    private val tasksRun = java.util.concurrent.ConcurrentSkipListSet<String>()

    /** More routes (the task endpoints) join here. */
    private val routes = mutableMapOf<String, (HttpExchange, String) -> Unit>()

    fun route(api: API, handler: (HttpExchange, String) -> Unit) {
        routes[api.path] = handler
    }

    init {
        route(LlmAPI.Chat.Stream.V5) { ex, body -> chat(ex, body, version = 5) }
        route(LlmAPI.Chat.Stream.V6) { ex, body -> chat(ex, body, version = 6) }
        route(LlmAPI.Chat.Stream.V7) { ex, body -> chat(ex, body, version = 7) }
        route(LlmAPI.Chat.Stream.V8) { ex, body -> chat(ex, body, version = 8) }
        route(LlmAPI.MultiModalChat.V1) { ex, body -> chat(ex, body, version = 1, multiModal = true) }
        route(LlmAPI.Complete.Stream.V3) { ex, body -> complete(ex, body, version = 3) }
        route(LlmAPI.Complete.Stream.V6) { ex, body -> complete(ex, body, version = 6) }
        route(LlmAPI.Complete.Stream.V7) { ex, body -> complete(ex, body, version = 7) }
        route(LlmAPI.Complete.Stream.V8) { ex, body -> complete(ex, body, version = 8) }
        route(QaAPI.SearchWeb.V1) { ex, body ->
            val request = json.parse(QaAPI.SearchWeb.V1.Request.serializer(), body)
            val words = request.query.split(Regex("\\s+")).filter { it.isNotBlank() }
            val results = words.take(request.limit).map { QaAPI.SearchWeb.V1.Result("About $it", "$url/pages/$it", "A page about $it for: ${request.query}") }
            respond(ex, 200, json.string(QaAPI.SearchWeb.V1.Response.serializer(), QaAPI.SearchWeb.V1.Response(results)))
        }
        route(QaAPI.ExtractWeb.V1) { ex, body ->
            val request = json.parse(QaAPI.ExtractWeb.V1.Request.serializer(), body)
            respond(ex, 200, json.string(QaAPI.ExtractWeb.V1.Response.serializer(), QaAPI.ExtractWeb.V1.Response(request.url, "Text of ${request.url.substringAfterLast('/')}")))
        }
        route(QaAPI.Answer.V2) { ex, body ->
            val request = json.parse(QaAPI.Answer.V2.Request.serializer(), body)
            respondEvents(ex, words("Answer to: ${request.question}").map { json.string(QaAPI.Answer.V2.Response.serializer(), QaAPI.Answer.V2.Response(it)) })
        }
    }

    override fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        if (exchange.requestMethod == "GET" && path == CONFIG_PATH) {
            respond(exchange, 200, json.string(PlatformConfiguration.serializer(), PlatformConfiguration(listOf(url))))
            return
        }
        if (path.startsWith(TaskAPI.Stream.V4.PATH + "/")) return task(exchange, path.removePrefix(TaskAPI.Stream.V4.PATH + "/"), exchange.requestBody.readBytes().decodeToString())
        if (path == TaskAPI.Roster.path) return respond(exchange, 200, json.string(TaskAPI.Roster.Response.serializer(), TaskAPI.Roster.Response(tasksRun.toList())))
        val handler = routes[path] ?: return respond(exchange, 404, """{"error":"no route $path"}""")
        handler(exchange, exchange.requestBody.readBytes().decodeToString())
    }

    /**
     * Cuts at the first space at or after the middle, else at the middle, giving at most two
     * frames; "You said: hi" (length 12) cuts at index 9 into "You said:" and " hi".
     */
    private fun words(text: String): List<String> {
        val middle = text.length / 2
        val cut = text.indexOf(' ', middle).takeIf { it > 0 } ?: middle
        return listOf(text.substring(0, cut), text.substring(cut)).filter { it.isNotEmpty() }
    }

    /**
     * Unlike an account's real quota, the used credit is the count of priced calls so far on any
     * route times this call's price, against a fixed maximum of 1000; a third call priced 0.01
     * reports 0.03 used.
     */
    private fun quota(spent: Double): Pair<Quota, Credit> {
        val used = calls.incrementAndGet() * spent
        return Quota(current = Credit(used), maximum = Credit(1000.0)) to Credit(spent)
    }

    /** Answers the error event or 429 the [text] asks for; true where it did. */
    private fun refused(exchange: HttpExchange, text: String): Boolean {
        // The counter is shared by all routes and checked before the text, so the first, third,
        // fifth request holding `[429]` gets 429, and any request in between gets its normal
        // answer.
        if ("[429]" in text && tooManyRequests.getAndIncrement() % 2 == 0) {
            respond(exchange, 429, """{"error":"too many requests"}""")
            return true
        }
        if ("[error]" in text) {
            respondEvents(exchange, listOf(json.string(ContinuousSSEExceptionEventV2.serializer(), ContinuousSSEExceptionEventV2.Error("stand-in error for: $text"))))
            return true
        }
        return false
    }

    private fun chat(exchange: HttpExchange, body: String, version: Int, multiModal: Boolean = false) {
        val request = json.parse(LlmAPI.ChatRequest.serializer(), body)
        val last = request.chat.messages.lastOrNull()
        val userText = request.chat.messages.filterIsInstance<LLMChatUserMessage>().lastOrNull()?.content.orEmpty()
        if (refused(exchange, userText)) return

        val tools = request.parameters.getJson(LLMParameters.tools)?.value?.let { json.parse(ListSerializer(LLMTool.serializer()), it) }.orEmpty()
        val functions = request.parameters.getJson(LLMParameters.functions)?.value
        val frames = mutableListOf<String>()
        // A tool call is made only when the last message is the user's, whatever the text, and
        // never on the multimodal route.
        val callsTool = last is LLMChatUserMessage && (tools.isNotEmpty() || functions != null) && version >= 5 && !multiModal
        val (quota, spent) = quota(0.01)
        val reason = LLMStreamFinishReason(if (callsTool) "tool_calls" else "stop")
        val reply = when (last) {
            is LLMChatToolMessage -> "Tool ${last.toolName} returned: ${last.content}"
            is LLMChatFunctionMessage -> "Function ${last.functionName} returned: ${last.content}"
            else -> "You said: $userText"
        }
        when (version) {
            5 -> {
                val s = LlmAPI.Chat.Stream.V5.LLMData.serializer()
                if (callsTool) arguments(null, userText).toList().forEachIndexed { i, part -> frames += json.string(s, LlmAPI.Chat.Stream.V5.LLMData.FunctionCall(if (i == 0) functionName(functions) else null, part)) }
                else words(reply).forEach { frames += json.string(s, LlmAPI.Chat.Stream.V5.LLMData.Content(it)) }
            }
            6 -> {
                val s = LlmAPI.Chat.Stream.V6.LLMData.serializer()
                if (callsTool) arguments(null, userText).toList().forEachIndexed { i, part -> frames += json.string(s, LlmAPI.Chat.Stream.V6.LLMData.FunctionCall(if (i == 0) functionName(functions) else null, part)) }
                else words(reply).forEach { frames += json.string(s, LlmAPI.Chat.Stream.V6.LLMData.Content(it)) }
                frames += json.string(s, LlmAPI.Chat.Stream.V6.LLMData.QuotaMetadata(quota, spent))
            }
            7 -> {
                val s = LlmAPI.Chat.Stream.V7.LLMData.serializer()
                if (callsTool) arguments(null, userText).toList().forEachIndexed { i, part -> frames += json.string(s, LlmAPI.Chat.Stream.V7.LLMData.FunctionCall(if (i == 0) functionName(functions) else null, part)) }
                else words(reply).forEach { frames += json.string(s, LlmAPI.Chat.Stream.V7.LLMData.Content(it)) }
                frames += json.string(s, LlmAPI.Chat.Stream.V7.LLMData.QuotaMetadata(quota, spent))
                frames += json.string(s, LlmAPI.Chat.Stream.V7.LLMData.FinishMetadata(reason))
            }
            8 -> {
                val s = LlmAPI.Chat.Stream.V8.LLMData.serializer()
                if (callsTool) {
                    val tool = tools.firstOrNull()
                    // Read after this request's increment in quota, so the id names this request's
                    // place in the call count.
                    val id = "call-${calls.get()}"
                    val (first, second) = arguments(tool, userText)
                    frames += json.string(s, LlmAPI.Chat.Stream.V8.LLMData.ToolCall(id, tool?.name ?: functionName(functions), first))
                    frames += json.string(s, LlmAPI.Chat.Stream.V8.LLMData.ToolCall(null, null, second))
                } else words(reply).forEach { frames += json.string(s, LlmAPI.Chat.Stream.V8.LLMData.Content(it)) }
                frames += json.string(s, LlmAPI.Chat.Stream.V8.LLMData.QuotaMetadata(quota, spent))
                frames += json.string(s, LlmAPI.Chat.Stream.V8.LLMData.FinishMetadata(reason))
            }
            else -> {
                val s = LlmAPI.MultiModalChat.V1.LLMData.serializer()
                words(reply).forEach { frames += json.string(s, LlmAPI.MultiModalChat.V1.LLMData.Content(it)) }
                frames += json.string(s, LlmAPI.MultiModalChat.V1.LLMData.QuotaMetadata(quota, spent))
                frames += json.string(s, LlmAPI.MultiModalChat.V1.LLMData.FinishMetadata(reason))
            }
        }
        respondEvents(exchange, frames)
    }

    /** The first property of [tool]'s schema set to [text], as JSON split in two pieces. */
    private fun arguments(tool: LLMTool?, text: String): Pair<String, String> {
        // Only the first schema property gets the text; a tool without properties, or a function,
        // gets the key "input".
        val property = (tool?.parameters?.schema?.json?.get("properties") as? JsonObject)?.keys?.firstOrNull() ?: "input"
        return "{${StubHttpServer.jsonString(property)}:" to " ${StubHttpServer.jsonString(text)}}"
    }

    private fun functionName(functions: String?): String =
        functions?.let { json.parseJsonElement(it) as? kotlinx.serialization.json.JsonArray }?.firstOrNull()?.jsonObject?.get("name")?.toString()?.trim('"') ?: "function"

    private fun complete(exchange: HttpExchange, body: String, version: Int) {
        val request = json.parse(LlmAPI.CompleteRequest.serializer(), body)
        if (refused(exchange, request.prefix)) return
        val lastLine = request.prefix.substringAfterLast('\n').trim()
        val completion = " // completes: $lastLine"
        val (quota, spent) = quota(0.001)
        val reason = LLMStreamFinishReason("stop")
        fun <T> all(s: KSerializer<T>, items: List<T>) = items.map { json.string(s, it) }
        val frames = when (version) {
            3 -> words(completion).runningReduce { acc, part -> acc + part }.map { json.string(LlmAPI.Complete.Stream.V3.Response.serializer(), LlmAPI.Complete.Stream.V3.Response(it)) }
            6 -> all(LlmAPI.Complete.Stream.V6.LLMData.serializer(), words(completion).map { LlmAPI.Complete.Stream.V6.LLMData.Content(it) } + LlmAPI.Complete.Stream.V6.LLMData.QuotaMetadata(quota, spent))
            7 -> all(LlmAPI.Complete.Stream.V7.LLMData.serializer(), words(completion).map { LlmAPI.Complete.Stream.V7.LLMData.Content(it) } + LlmAPI.Complete.Stream.V7.LLMData.QuotaMetadata(quota, spent) + LlmAPI.Complete.Stream.V7.LLMData.FinishMetadata(reason))
            else -> all(LlmAPI.Complete.Stream.V8.LLMData.serializer(), words(completion).map { LlmAPI.Complete.Stream.V8.LLMData.Content(it) } + LlmAPI.Complete.Stream.V8.LLMData.QuotaMetadata(quota, spent) + LlmAPI.Complete.Stream.V8.LLMData.FinishMetadata(reason))
        }
        respondEvents(exchange, frames)
    }

    /**
     * A task answers "<task name>: <its parameters' values>" in two content frames, then quota and
     * finish; a parameter value holding `[error]` gets an error event.
     */
    private fun task(exchange: HttpExchange, name: String, body: String) {
        val request = json.parse(TaskAPI.Stream.V4.Request.serializer(), body)
        tasksRun += exchange.requestHeaders.getFirst(TaskAPI.TASK_TAG_HEADER)?.let { "$name:$it" } ?: name
        // Non-primitive parameter values go in as their JSON text, and the values are joined in
        // the map's order.
        val values = request.parameters.values.joinToString(", ") { (it as? kotlinx.serialization.json.JsonPrimitive)?.content ?: it.toString() }
        if (refused(exchange, values)) return
        val s = TaskAPI.Stream.V4.TaskDataSerializer
        val (quota, spent) = quota(0.005)
        val frames = words("$name: $values").map { json.string(s, TaskAPI.Stream.V4.TaskData.Content(it)) } +
            json.string(s, TaskAPI.Stream.V4.TaskData.QuotaMetadata(quota, spent)) +
            json.string(s, TaskAPI.Stream.V4.TaskData.FinishMetadata(LLMStreamFinishReason("stop")))
        respondEvents(exchange, frames)
    }

    companion object {
        /** Where the platform configuration document is served; point `grazie.platform.config.url` at it. */
        const val CONFIG_PATH = "/config/Platform.json"
    }
}
