/*
 * Tests the executor from createGraziePromptExecutor against a GatewayStandIn server. The server's
 * configuration address goes into the PlatformConfigurationUrl system property while the fields
 * are initialised, and stop() removes it again. The tests cover a text answer with its finish
 * reason and quota, a single tool call, and a streamed answer whose frames end in one End frame.
 */
package ai.jetbrains.code.prompt.executor.clients.grazie.koog.v1

import ai.grazie.api.gateway.client.PlatformConfigurationUrl
import ai.jetbrains.code.prompt.llm.JetBrainsAIModels
import ai.koog.agents.core.tools.ToolDescriptor
import ai.koog.agents.core.tools.ToolParameterDescriptor
import ai.koog.agents.core.tools.ToolParameterType
import ai.koog.prompt.dsl.prompt
import ai.koog.prompt.executor.clients.LLMClientException
import ai.koog.prompt.message.MessagePart
import ai.koog.prompt.streaming.StreamFrame
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import stubs.servers.GatewayStandIn
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertIs
import kotlin.test.assertNotNull
import kotlin.test.assertNull

class GraziePromptExecutorTest {
    private val gateway = GatewayStandIn().also {
        // The property is set while the field is initialised, before any test body runs, so
        // createGraziePromptExecutor can find the gateway through this setting.
        System.setProperty(PlatformConfigurationUrl.SETTING, it.url + GatewayStandIn.CONFIG_PATH)
    }
    /**
     * getLLModelById returns null for an unknown id, and OpenAI_GPT4_1 is used then.
     */
    private val model = JetBrainsAIModels.getLLModelById("openai-gpt-4o") ?: JetBrainsAIModels.OpenAI_GPT4_1

    @AfterTest
    fun stop() {
        gateway.close()
        // Cleared so that later code does not read the address of a closed server.
        System.clearProperty(PlatformConfigurationUrl.SETTING)
    }

    private fun ask(text: String) = prompt("test") { system("Be brief"); user(text) }

    @Test
    fun `a catalogue model routes to the gateway and the answer carries text and quota`() = runBlocking<Unit> {
        val executor = createGraziePromptExecutor("token")
        assertNull(executor.quota())
        val answer = executor.execute(ask("hello"), model)
        // The server echoes the user text after "You said: ", and the text parts are joined with
        // no separator.
        assertEquals("You said: hello", answer.parts.filterIsInstance<MessagePart.Text>().joinToString("") { it.text })
        assertEquals("stop", answer.finishReason)
        assertNotNull(executor.quota())
    }

    @Test
    fun `offered tools come back as one tool call with its id and arguments`() = runBlocking<Unit> {
        val tool = ToolDescriptor("search", "Searches", listOf(ToolParameterDescriptor("query", "What to find", ToolParameterType.String)))
        val answer = createGraziePromptExecutor("token").execute(ask("kotlin"), model, listOf(tool))
        val call = answer.parts.filterIsInstance<MessagePart.Tool.Call>().single()
        assertEquals("search", call.tool)
        // The arguments arrive as one raw JSON string, compared with its exact spacing.
        assertEquals("""{"query": "kotlin"}""", call.args)
        assertNotNull(call.id)
    }

    @Test
    fun `streaming gives deltas and ends with one end frame, errors surface as the client's`() = runBlocking<Unit> {
        val executor = createGraziePromptExecutor("token")
        val frames = executor.executeStreaming(ask("hi there"), model).toList()
        assertEquals("You said: hi there", frames.filterIsInstance<StreamFrame.TextDelta>().joinToString("") { it.text })
        assertIs<StreamFrame.End>(frames.last())
        // With the check above, this requires exactly one End frame, and it must be the last
        // frame.
        assertEquals(1, frames.count { it is StreamFrame.End })
        // A user text of "[error]" makes the call fail, and the test expects that failure as
        // LLMClientException.
        assertFailsWith<LLMClientException> { executor.execute(ask("[error]"), model) }
    }
}
