// Example: the LLM gateway client against the gateway stand-in: a chat stream, a task run and the roster.
package examples

import ai.grazie.api.gateway.client.SuspendableAPIGatewayClient
import ai.grazie.client.common.SuspendableClientWithBackoff
import ai.grazie.client.common.SuspendableHTTPClient
import ai.grazie.client.ktor.GrazieKtorHTTPClient
import ai.grazie.gen.tasks.text.translate.TextTranslateTaskDescriptor
import ai.grazie.gen.tasks.text.translate.TextTranslateTaskParams
import ai.grazie.model.auth.v5.AuthData
import ai.grazie.model.llm.chat.v5.LLMChat
import ai.grazie.model.llm.data.stream.LLMStreamText
import ai.grazie.model.llm.profile.LLMProfileID
import ai.grazie.model.llm.prompt.LLMPromptID
import ai.grazie.model.task.data.v3.TaskStreamText
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import stubs.servers.GatewayStandIn

fun main(args: Array<String>) = runBlocking {
    val message = args.firstOrNull() ?: "What is Kotlin?"
    GatewayStandIn().use { gateway ->
        val http = SuspendableHTTPClient.WithV5(SuspendableClientWithBackoff(GrazieKtorHTTPClient.Client.default), AuthData("example-token"))
        val client = SuspendableAPIGatewayClient(gateway.url, http)

        val chat = LLMChat.Builder().apply { system("You are brief."); user(message) }.build()
        // toList gathers the whole stream; "example" is the prompt id and "openai-gpt-4o" is the
        // profile.
        val answer = client.llm().v8().chat(LLMPromptID("example"), LLMProfileID("openai-gpt-4o"), chat).toList()
        // Only text items are kept, and they are joined with no separator.
        println("chat: " + answer.filterIsInstance<LLMStreamText>().joinToString("") { it.content })

        // The descriptor turns the message and the target "de" into call data for tasks().execute.
        val call = TextTranslateTaskDescriptor.createCallData(TextTranslateTaskParams(message, "de"))
        val task = client.tasks().execute(call).toList()
        // As with the chat, only the text items of the task stream are joined.
        println("task: " + task.filterIsInstance<TaskStreamText>().joinToString("") { it.content })
        // joinToString puts its default ", " separator between roster ids.
        println("roster: " + client.tasks().roster().ids.joinToString())
    }
}
