/*
 * Tests OllamaClient's chat against an OllamaStandIn server, then tests the qwq converter on text
 * with and without a think block.
 */
package ai.jetbrains.code.prompt.executor.ollama.client

import ai.jetbrains.code.prompt.executor.ollama.client.dto.OllamaChatMessageDTO
import ai.jetbrains.code.prompt.executor.ollama.client.dto.OllamaChatRequestDTO
import kotlinx.coroutines.runBlocking
import stubs.servers.OllamaStandIn
import kotlin.test.Test
import kotlin.test.assertEquals

class OllamaClientTest {
    @Test
    fun `a chat reaches the server and the think block is stripped`() = runBlocking<Unit> {
        // use closes the server even when an assertion fails.
        OllamaStandIn().use { server ->
            val response = OllamaClient(server.url).chat(
                OllamaChatRequestDTO("qwq", listOf(OllamaChatMessageDTO("system", "brief"), OllamaChatMessageDTO("user", "hello")))
            )
            assertEquals("assistant", response.message.role)
            assertEquals("You said: hello", response.message.content)
            assertEquals("stop", response.doneReason)
        }
        // The block and the newline and space after it are removed, and text without a block comes
        // back unchanged.
        assertEquals("answer", OllamaCustomModelConverters.qwq("<think>pondering</think>\n answer"))
        assertEquals("plain", OllamaCustomModelConverters.qwq("plain"))
    }
}
