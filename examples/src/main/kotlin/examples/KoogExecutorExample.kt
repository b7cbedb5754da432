// Example: the Koog prompt executor over the gateway, the server found through the platform
// configuration of the gateway stand-in.
package examples

import ai.grazie.api.gateway.client.PlatformConfigurationUrl
import ai.jetbrains.code.prompt.executor.clients.grazie.koog.v1.createGraziePromptExecutor
import ai.jetbrains.code.prompt.executor.clients.grazie.koog.v1.quota
import ai.jetbrains.code.prompt.llm.JetBrainsAIModels
import ai.koog.prompt.dsl.prompt
import ai.koog.prompt.message.MessagePart
import kotlinx.coroutines.runBlocking
import stubs.servers.GatewayStandIn

fun main(args: Array<String>) = runBlocking {
    GatewayStandIn().use { gateway ->
        System.setProperty(PlatformConfigurationUrl.SETTING, gateway.url + GatewayStandIn.CONFIG_PATH)
        val executor = createGraziePromptExecutor(token = "example-token")
        val answer = executor.execute(prompt("example") { user(args.firstOrNull() ?: "Hello, Koog") }, JetBrainsAIModels.OpenAI_GPT4_1)
        // Only text parts are printed, and any other parts of the answer are skipped.
        println("answer: " + answer.parts.filterIsInstance<MessagePart.Text>().joinToString("") { it.text })
        // Read after the call, since before any call the quota is null, as the executor's test
        // checks.
        println("quota: " + executor.quota())
    }
}
