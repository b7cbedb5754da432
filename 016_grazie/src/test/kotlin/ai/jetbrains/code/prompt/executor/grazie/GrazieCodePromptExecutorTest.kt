/*
 * Tests GrazieCodePromptExecutor over a SuspendableAPIGatewayClient aimed at a GatewayStandIn
 * server, with temperature 0.3. One test answers a prompt plainly and streamed, then reads the
 * quota. The other offers a tool, then sends its call back with a result in an extended prompt.
 */
package ai.jetbrains.code.prompt.executor.grazie

import ai.grazie.api.gateway.client.SuspendableAPIGatewayClient
import ai.grazie.client.ktor.GrazieKtorHTTPClient
import ai.grazie.code.agents.core.tools.ToolDescriptor
import ai.grazie.code.agents.core.tools.ToolParameterDescriptor
import ai.grazie.code.agents.core.tools.ToolParameterType
import ai.jetbrains.code.prompt.dsl.prompt
import ai.jetbrains.code.prompt.llm.JetBrainsAIModels
import ai.jetbrains.code.prompt.message.Message
import ai.jetbrains.code.prompt.params.LLMParams
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import stubs.servers.GatewayStandIn
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlin.test.assertTrue

class GrazieCodePromptExecutorTest {
    private val gateway = GatewayStandIn()
    private val executor = GrazieCodePromptExecutor(SuspendableAPIGatewayClient(gateway.url, GrazieKtorHTTPClient.Client.default), LLMParams(temperature = 0.3))
    private val hello = prompt("test", JetBrainsAIModels.OpenAI.GPT4o) {
        system("Be brief.")
        user("Hello")
    }

    @AfterTest
    fun stop() = gateway.close()

    @Test
    fun `a prompt is answered with text, streamed, and the quota is kept`() = runBlocking<Unit> {
        // The server echoes the last user text after "You said: ", whether it is returned whole or
        // streamed in pieces.
        assertEquals("You said: Hello", executor.execute(hello))
        assertEquals("You said: Hello", executor.executeStreaming(hello).toList().joinToString(""))
        // !! throws if no quota was reported, and after the two calls some of it must be spent.
        assertTrue(executor.quota()!!.spent > 0)
    }

    @Test
    fun `offered tools are called under fresh ids with their arguments joined`() = runBlocking<Unit> {
        val tool = ToolDescriptor("read_file", "Reads a file", listOf(ToolParameterDescriptor("path", "The file", ToolParameterType.String)))
        val call = assertIs<Message.Tool.Call>(executor.execute(hello, listOf(tool)).single())
        assertEquals("read_file", call.tool)
        // matches needs the whole id to fit, as "tool-3f9a" does, and call.id is the message shown
        // on failure.
        assertTrue(Regex("tool-[0-9a-z]+").matches(call.id!!), call.id)
        // This throws unless the arguments parse as one complete JSON object.
        Json.parseToJsonElement(call.content).jsonObject
        // prompt(hello) extends the first prompt, and the call and its result share call.id.
        val answer = executor.execute(prompt(hello) { tool { call(call.id, call.tool, call.content); result(call.id, call.tool, "fun a() = 1") }; user("Thanks") })
        assertEquals("You said: Thanks", answer)
    }
}
