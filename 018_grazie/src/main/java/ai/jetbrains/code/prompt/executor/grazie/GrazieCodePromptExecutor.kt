/*
 * Sends prompts to an LLM chat through the gateway client, first converting the prompt's model,
 * id, messages and params into gateway types. The plain execute returns the reply's text. The
 * tool-aware execute adds the tool descriptors as a JSON list of functions to the attributes and
 * collects the whole streamed response. It then either rebuilds tool calls from the function-call
 * parts or, when there are none, returns the text as an assistant message.
 */
package ai.jetbrains.code.prompt.executor.grazie

import ai.grazie.api.gateway.client.SuspendableAPIGatewayClient
import ai.grazie.code.agents.core.tools.ToolDescriptor
import ai.grazie.model.llm.chat.function.LLMFunction
import ai.grazie.model.llm.data.stream.LLMStreamFunctionCall
import ai.grazie.model.llm.parameters.LLMParameters
import ai.grazie.model.llm.prompt.LLMPromptID
import ai.grazie.utils.attributes.Attributes
import ai.grazie.utils.json.JSON
import ai.grazie.utils.mpp.LoggerFactory
import ai.grazie.utils.text
import ai.jetbrains.code.prompt.dsl.Prompt
import ai.jetbrains.code.prompt.executor.grazie.converters.toAttributes
import ai.jetbrains.code.prompt.executor.grazie.converters.toLLMChat
import ai.jetbrains.code.prompt.executor.grazie.converters.toLLMFunction
import ai.jetbrains.code.prompt.executor.grazie.converters.toProfileID
import ai.jetbrains.code.prompt.executor.model.CodePromptExecutor
import ai.jetbrains.code.prompt.message.Message
import kotlinx.coroutines.flow.toList

internal class GrazieCodePromptExecutor(
    private val client: SuspendableAPIGatewayClient,
) : CodePromptExecutor {

    companion object {
        private val logger = LoggerFactory.create("ai.jetbrains.code.prompt.executor.CodePromptExecutor")
    }

    override suspend fun execute(prompt: Prompt): String {
        val model = prompt.model.toProfileID()
        val promptID = LLMPromptID(prompt.id)
        val chat = prompt.toLLMChat()
        val attributes = prompt.params.toAttributes(prompt.model)
        logger.debug { "Prompt: $prompt" }
        // The streamed reply is reduced to one string by text, reading each part's content.
        val response = client.llm().v7().chat(promptID, model, chat, attributes).text { it.content }
        logger.debug { "Response: $response" }
        return response
    }

    /**
     * Runs a chat completion with the LLM model and returns the generated response.
     *
     * @param prompt Prompt with message history and params to send to LLM
     * @param tools List of tools available to the model
     * @return A response from the model, which might be one message or one tool call
     */
    override suspend fun execute(prompt: Prompt, tools: List<ToolDescriptor>): Message.Response {
        val model = prompt.model.toProfileID()
        val promptID = LLMPromptID(prompt.id)
        val chat = prompt.toLLMChat()
        // The tool list is serialized as JSON under the functions parameter key and merged with
        // the converted prompt params.
        val attributes = prompt.params.toAttributes(prompt.model) + Attributes.build {
            json(
                LLMParameters.Functions.fqdn,
                JSON.Default.string<List<LLMFunction>>(tools.map(ToolDescriptor::toLLMFunction))
            )
        }
        logger.debug { "Attributes: $attributes" }
        // The whole stream is collected first so that all parts can be examined before choosing
        // between a tool call and plain text.
        val response = client.llm().v7().chat(promptID, model, chat, attributes).toList()
        val allParts = response.filterIsInstance<LLMStreamFunctionCall>()
        // If any function-call part is present, every other part of the response is ignored.
        if (allParts.isNotEmpty()) {
            val messages = mutableListOf<Message.Tool.Call>()
            var currentMessage: Message.Tool.Call? = null

            // A part with a name starts a new call, and a nameless part appends its content to the
            // current one. For example, parts (a, {"x"), (null, :1}) and (b, {}) give call a with
            // {"x":1} and call b with {}. The first part must carry a name, or the !! throws.
            for (part in allParts) {
                when {
                    currentMessage == null -> {
                        // Start a new tool call
                        currentMessage = Message.Tool.Call(tool = part.name!!, content = part.content)
                    }

                    part.name != null -> {
                        // Complete the previous tool call and start a new one
                        messages.add(currentMessage)
                        currentMessage = Message.Tool.Call(tool = part.name!!, content = part.content)
                    }

                    else -> {
                        // Continue the current tool call
                        currentMessage = Message.Tool.Call(
                            tool = currentMessage.tool,
                            content = currentMessage.content + part.content
                        )
                    }
                }
            }

            // Add the last message if it exists
            currentMessage?.let { messages.add(it) }

            // Several calls are only logged, because only one is returned.
            if (messages.size > 1) {
                logger.warning { "More than one function call found in prompt response. Only the first call will be returned. All calls were: $messages" }
                logger.warning { "All the parts were: $allParts" }
            }
            // The list is never empty here, since at least one part always creates a call, so
            // first() cannot fail.
            val fixed = messages.fixed().first()
            logger.debug { "Response: $fixed" }
            return fixed
        } else {
            // With no function calls, the text of all the parts becomes the assistant message.
            val assistant = Message.Assistant(response.text { it.content })
            logger.debug { "Response: $assistant" }
            return assistant
        }
    }

    /**
     * Appends a single closing brace to call content that does not end with one, so {"x":1 becomes
     * {"x":1}. Content already ending in a brace is kept unchanged.
     */
    private fun List<Message.Tool.Call>.fixed(): List<Message.Tool.Call> {
        return map {
            if (!it.content.endsWith("}")) {
                Message.Tool.Call(tool = it.tool, content = it.content + "}")
            } else {
                it
            }
        }
    }

}
