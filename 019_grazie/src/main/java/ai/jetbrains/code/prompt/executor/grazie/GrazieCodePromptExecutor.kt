/*
 * Sends a prompt to the Grazie API gateway in one of three modes: as one text answer, as
 * tool-aware responses, or as a streamed flow of text. Each mode builds the same request from the
 * prompt: a profile ID from the model, a prompt ID, the converted chat, and attributes from the
 * prompt's params with the constructor defaults filled in. The two non-streaming modes go through
 * call, which returns the response stream data as a list and retries only on too-many-requests
 * errors. The tool mode joins streamed tool-call fragments into whole calls, then patches their
 * argument text before returning.
 */
package ai.jetbrains.code.prompt.executor.grazie

import ai.grazie.api.gateway.client.SuspendableAPIGatewayClient
import ai.grazie.client.common.retry.ClientRetryStrategy
import ai.grazie.client.common.retry.withRetry
import ai.grazie.code.agents.core.tools.ToolDescriptor
import ai.grazie.model.cloud.exceptions.HTTPStatusException
import ai.grazie.model.llm.chat.v5.LLMChat
import ai.grazie.model.llm.data.stream.LLMStreamData
import ai.grazie.model.llm.data.stream.LLMStreamToolCall
import ai.grazie.model.llm.profile.LLMProfileID
import ai.grazie.model.llm.prompt.LLMPromptID
import ai.grazie.utils.text
import ai.grazie.utils.attributes.Attributes
import ai.grazie.utils.mpp.LoggerFactory
import ai.grazie.utils.mpp.time.Duration
import ai.jetbrains.code.prompt.dsl.Prompt
import ai.jetbrains.code.prompt.executor.grazie.converters.toAttributes
import ai.jetbrains.code.prompt.executor.grazie.converters.toLLMChat
import ai.jetbrains.code.prompt.executor.grazie.converters.toProfileID
import ai.jetbrains.code.prompt.executor.model.CodePromptExecutor
import ai.jetbrains.code.prompt.message.Message
import ai.jetbrains.code.prompt.params.LLMParams

import kotlin.random.Random

import kotlinx.coroutines.flow.Flow

/**
 * Executes prompts against Grazie.
 *
 * @property default The default parameters to be used when the request does not specify them.
 */
public class GrazieCodePromptExecutor(
    internal val client: SuspendableAPIGatewayClient,
    private val default: LLMParams,
    private val retries: Int = 0
) : CodePromptExecutor {


    companion object {
        private val logger =
            LoggerFactory.create("ai.jetbrains.code.prompt.executor.CodePromptExecutor")

        /**
         * Builds "tool-" plus a random non-negative long written in base 36 (Character.MAX_RADIX).
         * Every assembled call gets one of these ids in place of the part id sent by the server.
         */
        private fun randomToolId(): String = "tool-${Random.nextLong(0, Long.MAX_VALUE).toString(Character.MAX_RADIX)}"
    }

    override suspend fun execute(prompt: Prompt): String {
        val profile = prompt.model.toProfileID()
        val id = LLMPromptID(prompt.id)
        val chat = prompt.toLLMChat()
        // Params the prompt leaves unset are taken from the executor's default params before they
        // become request attributes.
        val attributes = prompt.params.default(default).toAttributes(prompt.model)
        logger.debug(GrazieCodePromptExecutorExecuteClosure2(prompt))
        val result = call(id, profile, chat, attributes).text(GrazieCodePromptExecutorExecuteResponseClosure)
        logger.debug(GrazieCodePromptExecutorExecuteClosure3(result))
        return result
    }

    override suspend fun execute(prompt: Prompt, tools: List<ToolDescriptor>): List<Message.Response> {
        val profile = prompt.model.toProfileID()
        val id = LLMPromptID(prompt.id)
        val chat = prompt.toLLMChat()
        // Tool descriptors are added as extra attributes on top of the ones derived from the
        // params.
        val attributes = prompt.params.default(default).toAttributes(prompt.model) +
            Attributes.build(GrazieCodePromptExecutorExecuteAttributesClosure(tools))
        logger.debug(GrazieCodePromptExecutorExecuteClosure5(attributes))
        val result = call(id, profile, chat, attributes).toList()
        val toolCalls = result.filterIsInstance<LLMStreamToolCall>()
        // If even one tool-call part is present, the reply is returned only as tool calls and any
        // text parts are dropped. Otherwise all of the data is rendered as a single assistant
        // message.
        val finalResult = if (toolCalls.isNotEmpty()) {
            val calls = mutableListOf<Message.Tool.Call>()
            var current: Message.Tool.Call? = null
            // A part carrying both id and name starts a new call; other parts extend the current one
            for (call in toolCalls) {
                val partId = call.id
                val tool = call.name
                if (partId != null && tool != null) {
                    if (current != null) calls.add(current)
                    // Trace: the parts (id, name, "{\"a\"") and (null, null, ":1}") give one call
                    // whose content is {"a":1}.
                    current = Message.Tool.Call(
                        id = randomToolId(),
                        tool = tool,
                        content = call.content
                    )
                } else {
                    // A fragment that comes before any header part fails here with an
                    // IllegalStateException that lists the state collected so far.
                    check(current != null) { "Unexpected tool call part: $call\nCurrent: $current\nCollected calls: $calls" }
                    current = Message.Tool.Call(
                        current.id,
                        current.tool,
                        current.content + call.content
                    )
                }
            }
            // The loop only stores a call when the next header arrives, so the last call is added
            // here.
            if (current != null) calls.add(current)
            calls.fixed()
        } else {
            listOf(Message.Assistant(result.text(GrazieCodePromptExecutorExecuteResponseClosure2)))
        }
        logger.debug(GrazieCodePromptExecutorExecuteClosure6(finalResult))
        return finalResult
    }

    override suspend fun executeStreaming(prompt: Prompt): Flow<String> {
        val profile = prompt.model.toProfileID()
        val id = LLMPromptID(prompt.id)
        val chat = prompt.toLLMChat()
        val attributes = prompt.params.default(default).toAttributes(prompt.model)
        logger.debug(GrazieCodePromptExecutorExecuteStreamingClosure2(prompt))
        // Streaming calls the client directly and skips call, so no retry applies to it.
        val response = client.llm().v8().chat(id, profile, chat, attributes)
        logger.debug(GrazieCodePromptExecutorExecuteStreamingClosure3(response))
        return GrazieCodePromptExecutorExecuteStreamingInlinedMapClosure(response)
    }

    /**
     * Waits grow exponentially from one second. With the default of 0 retries, a failure is
     * rethrown at once.
     */
    internal suspend fun call(id: LLMPromptID, profile: LLMProfileID, chat: LLMChat, attributes: Attributes): List<LLMStreamData> =
        withRetry(
            retries = retries,
            strategy = ClientRetryStrategy.exponential(Duration.seconds(1)),
            shouldRetry = { it is HTTPStatusException.TooManyRequests },
            block = GrazieCodePromptExecutorCallClosure3(id, profile, chat, attributes)
        )

    // Repairs tool calls whose arguments are empty or miss the closing brace
    private fun List<Message.Tool.Call>.fixed(): List<Message.Tool.Call> = map { call ->
        when {
            call.content.isEmpty() -> {
                logger.warning(msg = GrazieCodePromptExecutorFixedClosure1x1(call))
                Message.Tool.Call(call.id, call.tool, "{}")
            }

            // Adds exactly one brace, so "{\"x\":1" becomes "{\"x\":1}". Content that is cut off
            // at some other point is still returned incomplete.
            !call.content.endsWith('}') -> {
                logger.warning(msg = GrazieCodePromptExecutorFixedClosure1x2(call))
                Message.Tool.Call(call.id, call.tool, call.content + "}")
            }

            else -> call
        }
    }
}
