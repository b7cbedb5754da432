/*
 * Runs prompts against the gateway client's chat API, building each request from the prompt's
 * model (as a profile), id, converted chat and parameters merged with the constructor defaults.
 * Plain execution reduces the streamed chunks to one string via the streaming method. Tool-aware
 * execution collects the whole stream first, then either stitches tool-call fragments into
 * complete calls or returns the text as one assistant message. Tool call arguments are patched
 * when empty or missing a final brace.
 */
package ai.jetbrains.code.prompt.executor.grazie

import ai.grazie.api.gateway.client.SuspendableAPIGatewayClient
import ai.grazie.code.agents.core.tools.ToolDescriptor
import ai.grazie.model.llm.data.stream.LLMStreamToolCall
import ai.grazie.model.llm.prompt.LLMPromptID
import ai.grazie.utils.attributes.Attributes
import ai.grazie.utils.mpp.LoggerFactory
import ai.grazie.utils.mpp.MPPLogger
import ai.grazie.utils.text
import ai.jetbrains.code.prompt.dsl.Prompt
import ai.jetbrains.code.prompt.executor.grazie.converters.toAttributes
import ai.jetbrains.code.prompt.executor.grazie.converters.toLLMChat
import ai.jetbrains.code.prompt.executor.grazie.converters.toProfileID
import ai.jetbrains.code.prompt.executor.model.CodePromptExecutor
import ai.jetbrains.code.prompt.message.Message
import ai.jetbrains.code.prompt.params.LLMParams
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.toList

public class GrazieCodePromptExecutor(
    private val client: SuspendableAPIGatewayClient,
    private val default: LLMParams,
) : CodePromptExecutor {

    public companion object {
        private val logger: MPPLogger = LoggerFactory.create("ai.jetbrains.code.prompt.executor.CodePromptExecutor")
    }

    override suspend fun execute(prompt: Prompt): String {
        logger.debug(GrazieCodePromptExecutorExecuteClosure2(prompt))

        // Reusing the streaming path keeps request building and logging identical for both execute
        // variants.
        val response = executeStreaming(prompt).text()

        logger.debug(GrazieCodePromptExecutorExecuteClosure3(response))
        
        return response
    }

    override suspend fun execute(prompt: Prompt, tools: List<ToolDescriptor>): List<Message.Response> {
        val profile = prompt.model.toProfileID()
        val promptID = LLMPromptID(prompt.id)
        val chat = prompt.toLLMChat()

        // Tool descriptors are added as extra attributes on top of the model-derived ones; the
        // streaming path sends no tool attributes.
        val attributes = prompt.params.default(default).toAttributes(prompt.model) +
            Attributes.build(GrazieCodePromptExecutorExecuteAttributesClosure(tools))

        logger.debug(GrazieCodePromptExecutorExecuteClosure5(attributes))

        // toList suspends until the stream ends, so tool-call fragments can be grouped only after
        // every chunk has arrived.
        val response = client.llm().v8().chat(promptID, profile, chat, attributes).toList()

        // If any tool-call chunk is present, text chunks in the same response are discarded.
        val calls = response.filterIsInstance<LLMStreamToolCall>()
        val responses =  when {
            calls.isNotEmpty() -> {
                val toolCalls = buildList {
                    var current: Message.Tool.Call? = null

                    for (call in calls) {
                        // A chunk carrying both id and name starts a new call and flushes the
                        // previous one; chunks without them extend the current call's content.
                        // Example: (id=a, name=f, "{\"x\"") then (null, null, ":1}") gives one
                        // call a/f with "{\"x\":1}".
                        if (call.id != null && call.name != null) {
                            if (current != null) add(current)

                            current = Message.Tool.Call(id = call.id!!, tool = call.name!!, content = call.content)
                        } else if (current != null) {
                            current = Message.Tool.Call(id = current.id, tool = current.tool, content = current.content + call.content)
                        } else {
                            // A continuation chunk before any starting chunk throws
                            // IllegalStateException.
                            error("Unexpected tool call part: $call\nCurrent: $current\nCollected calls: $this")
                        }
                    }

                    // The loop adds a call only when the next one starts, so the last call is
                    // flushed here.
                    if (current != null) {
                        add(current)
                    }
                }

                fixed(toolCalls)
            }
            else -> {
                listOf(Message.Assistant(response.text(GrazieCodePromptExecutorExecuteResponseClosure)))
            }
        }

        logger.debug(GrazieCodePromptExecutorExecuteClosure6(responses))

        return responses
    }

    override suspend fun executeStreaming(prompt: Prompt): Flow<String> {
        val profile = prompt.model.toProfileID()
        val promptID = LLMPromptID(prompt.id)
        val chat = prompt.toLLMChat()

        val attributes = prompt.params.default(default).toAttributes(prompt.model)

        logger.debug(GrazieCodePromptExecutorExecuteStreamingClosure2(prompt))

        return client.llm().v8()
            .chat(promptID, profile, chat, attributes)
            .also { response ->
                logger.debug(GrazieCodePromptExecutorExecuteStreamingClosure3(response))
            }
            .let { GrazieCodePromptExecutorExecuteStreamingInlinedMapClosure(it) }
    }

    // Repairs tool call arguments that arrive empty or without the closing brace
    private fun fixed(calls: List<Message.Tool.Call>): List<Message.Tool.Call> = calls.map { call ->
        when {
            // Example: content "" becomes "{}".
            call.content.isEmpty() -> {
                logger.warning {
                    GrazieCodePromptExecutorFixedClosure1x1(call)()
                }
                Message.Tool.Call(call.id, call.tool, "{}")
            }
            // Example: content "{\"x\":1" becomes "{\"x\":1}".
            !call.content.endsWith('}') -> {
                logger.warning {
                    GrazieCodePromptExecutorFixedClosure1x2(call)()
                }
                Message.Tool.Call(call.id, call.tool, call.content + '}')
            }
            else -> {
                call
            }
        }
    }
}
