/*
 * Sends a Prompt to the chat service registered for its model and returns the reply, either as
 * plain text or, when functions are offered, as a tool call or assistant message. Both overloads
 * look up the service, turn the prompt into a chat plus attributes, log the request and response,
 * and collect the streamed reply.
 */
package ai.jetbrains.code.prompt.executor

import ai.grazie.model.llm.chat.function.LLMFunction
import ai.grazie.model.llm.data.stream.LLMStreamFunctionCall
import ai.grazie.model.llm.parameters.LLMParameters
import ai.grazie.model.llm.provider.LLMChatServiceProvider
import ai.grazie.utils.attributes.Attributes
import ai.grazie.utils.json.JSON
import ai.grazie.utils.mpp.LoggerFactory
import ai.grazie.utils.mpp.MPPLogger
import ai.grazie.utils.text
import ai.jetbrains.code.prompt.AssistantMessage
import ai.jetbrains.code.prompt.Prompt
import ai.jetbrains.code.prompt.ResponseMessage
import ai.jetbrains.code.prompt.ToolMessage
import ai.jetbrains.code.prompt.toAttributes
import ai.jetbrains.code.prompt.toLLMChat
import kotlinx.coroutines.flow.toList

class CodePromptExecutor(private val service: LLMChatServiceProvider) {

    companion object {
        private val logger: MPPLogger = LoggerFactory.create<CodePromptExecutor>()
    }

    /**
     * Joins the content of every streamed chunk into one string; throws IllegalStateException when
     * no service is registered for the model.
     */
    suspend fun execute(prompt: Prompt): String {
        val service = service.getChats(prompt.model)
            ?: error("No LLM chat service found for model ${prompt.model}")

        val chat = prompt.toLLMChat()
        val attributes = prompt.params.toAttributes()
        logger.debug { "Sending: $chat with attributes: $attributes" }
        val response = service.chat(prompt.id, chat, attributes).text { it.content }

        logger.debug { "Response: $response" }

        return response
    }

    suspend fun execute(prompt: Prompt, functions: List<LLMFunction>): ResponseMessage {
        val service = service.getChats(prompt.model)
            ?: error("No LLM chat service found for model ${prompt.model}")

        logger.debug { "Executing prompt: $prompt" }

        val chat = prompt.toLLMChat()
        // The function list is JSON-encoded under the functions parameter key and merged with the
        // prompt's own parameters.
        val attributes = prompt.params.toAttributes() + Attributes.build {
            LLMParameters.functions.fqdn json JSON.Default.string(functions)
        }

        logger.debug { "Sending: $chat with attributes: $attributes" }
        // The whole stream is gathered first, because the reply type is only known after seeing
        // every chunk.
        val result = service.chat(prompt.id, chat, attributes).toList()
        val message = result
            .filterIsInstance<LLMStreamFunctionCall>()
            .let {
                if (it.isNotEmpty()) {
                    // firstNotNullOf throws if no function-call chunk carries a name.
                    val name = it.firstNotNullOf { it.name }
                    // The first call chunk plus the following unnamed chunks carry the arguments
                    val args = (it.take(1) + it.drop(1).takeWhile { it.name == null })
                        .joinToString("") { it.content }
                    // For chunks (f, "{\"x"), (null, "\":1}"), (g, "…"), the call is f with
                    // "{\"x\":1}", and g is dropped.
                    ToolMessage.Call(name, args)
                } else {
                    // With no function-call chunks, the text of all chunks becomes an ordinary
                    // assistant reply.
                    AssistantMessage(result.text { it.content })
                }
            }

        logger.debug { "Response: $message" }

        return message
    }
}
