// Example: the older prompt line against the gateway stand-in: a prompt built with its DSL, run by
// GrazieCodePromptExecutor (the answer, a tool call where a tool is offered, the quota), and the cache key of
// the request.
package examples

import ai.grazie.api.gateway.client.SuspendableAPIGatewayClient
import ai.grazie.client.ktor.GrazieKtorHTTPClient
import ai.grazie.code.agents.core.tools.ToolDescriptor
import ai.grazie.code.agents.core.tools.ToolParameterDescriptor
import ai.grazie.code.agents.core.tools.ToolParameterType
import ai.jetbrains.code.prompt.cache.CodePromptCacheRequest
import ai.jetbrains.code.prompt.dsl.prompt
import ai.jetbrains.code.prompt.executor.grazie.GrazieCodePromptExecutor
import ai.jetbrains.code.prompt.llm.JetBrainsAIModels
import ai.jetbrains.code.prompt.params.LLMParams
import kotlinx.coroutines.runBlocking
import stubs.servers.GatewayStandIn

fun main(args: Array<String>) = runBlocking {
    GatewayStandIn().use { gateway ->
        val executor = GrazieCodePromptExecutor(SuspendableAPIGatewayClient(gateway.url, GrazieKtorHTTPClient.Client.default), LLMParams())
        val request = prompt("example", JetBrainsAIModels.OpenAI.GPT4o, LLMParams(temperature = 0.2)) {
            system("You are brief.")
            // Arguments are joined with spaces; none, or only blanks, gives "Hello".
            user(args.joinToString(" ").ifBlank { "Hello" })
        }
        println("answer: " + executor.execute(request))
        val readFile = ToolDescriptor("read_file", "Reads a file", listOf(ToolParameterDescriptor("path", "The file to read", ToolParameterType.String)))
        // single throws unless the answer is exactly one response.
        println("tool call: " + executor.execute(request, listOf(readFile)).single())
        // Read after both calls, so it covers them.
        println("quota: " + executor.quota())
        // The key depends on the prompt, not on how it was answered or cached.
        println("cache key: " + CodePromptCacheRequest(request).id)
    }
}
