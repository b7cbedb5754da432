package ai.grazie.api.gateway.client

import ai.grazie.client.common.SuspendableClientWithBackoff
import ai.grazie.client.common.SuspendableHTTPClient
import ai.grazie.client.ktor.GrazieKtorHTTPClient
import ai.grazie.model.auth.v5.AuthData
import ai.grazie.model.cloud.exceptions.HTTPStatusException
import ai.grazie.model.cloud.sse.continuous.ContinuousSSEException
import ai.grazie.model.llm.chat.tool.LLMTool
import ai.grazie.model.llm.chat.v5.LLMChat
import ai.grazie.model.llm.data.stream.LLMStreamFinishMetaData
import ai.grazie.model.llm.data.stream.LLMStreamQuotaMetaData
import ai.grazie.model.llm.data.stream.LLMStreamText
import ai.grazie.model.llm.data.stream.LLMStreamToolCall
import ai.grazie.model.llm.parameters.LLMParameters
import ai.grazie.model.llm.profile.LLMProfileID
import ai.grazie.model.llm.prompt.LLMPromptID
import ai.grazie.utils.attributes.Attributes
import ai.grazie.utils.json.JSON
import ai.grazie.utils.json.JSONObject
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.builtins.ListSerializer
import stubs.servers.GatewayStandIn
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertIs

class GatewayClientTest {
    private val gateway = GatewayStandIn()
    private val http = SuspendableHTTPClient.WithV5(SuspendableClientWithBackoff(GrazieKtorHTTPClient.Client.default, initialDelayMillis = 10), AuthData("token"))
    private val client = SuspendableAPIGatewayClient(gateway.url, http)
    private val id = LLMPromptID("test")
    private val profile = LLMProfileID("stand-in")

    @AfterTest
    fun stop() = gateway.close()

    private fun chat(text: String) = LLMChat.Builder().apply { system("Be brief"); user(text) }.build()

    @Test
    fun `a v8 chat streams the reply, quota and finish`() = runBlocking<Unit> {
        val frames = client.llm().v8().chat(id, profile, chat("hello there")).toList()
        assertEquals("You said: hello there", frames.filterIsInstance<LLMStreamText>().joinToString("") { it.content })
        assertIs<LLMStreamQuotaMetaData>(frames[frames.size - 2])
        assertEquals("stop", assertIs<LLMStreamFinishMetaData>(frames.last()).reason.value)
    }

    @Test
    fun `offered tools give a tool call split over two frames`() = runBlocking<Unit> {
        val tool = LLMTool("search", "Searches", LLMTool.Parameters(JSONObject("""{"type":"object","properties":{"query":{"type":"string"}}}""")))
        val parameters = Attributes.build { json(LLMParameters.tools.fqdn, JSON.Default.string(ListSerializer(LLMTool.serializer()), listOf(tool))) }
        val calls = client.llm().v8().chat(id, profile, chat("kotlin"), parameters).toList().filterIsInstance<LLMStreamToolCall>()
        assertEquals(listOf("search", null), calls.map { it.name })
        assertEquals("""{"query": "kotlin"}""", calls.joinToString("") { it.content })
    }

    @Test
    fun `an error event throws and a 429 is retried`() = runBlocking<Unit> {
        assertFailsWith<ContinuousSSEException.Error> { client.llm().v7().chat(id, profile, chat("[error]")).toList() }
        // Only every other `[429]` request is refused, so the backoff client's retry gets the
        // echo, while the next request, from the client without backoff, is refused.
        assertEquals("You said: [429]", client.llm().v8().chat(id, profile, chat("[429]")).toList().filterIsInstance<LLMStreamText>().joinToString("") { it.content })
        val noRetry = SuspendableAPIGatewayClient(gateway.url, GrazieKtorHTTPClient.Client.default)
        assertFailsWith<HTTPStatusException.TooManyRequests> { noRetry.llm().v8().chat(id, profile, chat("[429]")).toList() }
    }

    @Test
    fun `the server url resolves from the configuration and fails without one`() = runBlocking<Unit> {
        assertEquals(ResolutionResult.Success(gateway.url), DefaultUrlResolver(gateway.url + GatewayStandIn.CONFIG_PATH, http).resolve())
        assertIs<ResolutionResult.Failure>(DefaultUrlResolver(gateway.url + "/missing.json", http).resolve())
        assertIs<ResolutionResult.FallbackUrl>(DefaultUrlResolver(gateway.url + "/missing.json", http, fallbackUrl = gateway.url).resolve())
    }
}
