/*
 * Sends a prompt to an LLM chat gateway and returns plain text, a flow of text chunks, or
 * assistant and tool-call messages. Both non-streaming execute methods merge the prompt's params
 * with the defaults, add cache points in getAttributes, then go through call, which reads the
 * whole stream into a list and retries on rate limiting, IO or SSE errors. The tool-aware path
 * joins streamed tool-call fragments into whole calls and repairs their argument text. The
 * streaming path skips cache points and retries, and maps each chunk to its content.
 */
package ai.jetbrains.code.prompt.executor.grazie

import ai.grazie.api.gateway.client.SuspendableAPIGatewayClient
import ai.grazie.client.common.retry.ClientRetryStrategy
import ai.grazie.client.common.retry.withRetry
import ai.grazie.code.agents.core.tools.ToolDescriptor
import ai.grazie.model.cloud.exceptions.HTTPStatusException
import ai.grazie.model.cloud.sse.continuous.ContinuousSSEException
import ai.grazie.model.llm.chat.v5.LLMChat
import ai.grazie.model.llm.data.stream.LLMStreamToolCall
import ai.grazie.model.llm.profile.LLMProfileID
import ai.grazie.model.llm.prompt.LLMPromptID
import ai.grazie.utils.attributes.Attributes
import ai.grazie.utils.mpp.LoggerFactory
import ai.grazie.utils.mpp.time.Duration
import ai.grazie.utils.text
import ai.jetbrains.code.prompt.dsl.Prompt
import ai.jetbrains.code.prompt.executor.grazie.cache.withCachePoints
import ai.jetbrains.code.prompt.executor.grazie.converters.toAttributes
import ai.jetbrains.code.prompt.executor.grazie.converters.toLLMChat
import ai.jetbrains.code.prompt.executor.grazie.converters.toProfileID
import ai.jetbrains.code.prompt.executor.model.CodePromptExecutor
import ai.jetbrains.code.prompt.message.Message
import ai.jetbrains.code.prompt.params.LLMParams
import java.io.IOException
import kotlin.random.Random
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.toList

/**
 * The retries value is passed as maxRetries to every non-streaming call; default holds the params
 * merged under each prompt's own params.
 */
public class GrazieCodePromptExecutor(
    private val client: SuspendableAPIGatewayClient,
    private val default: LLMParams,
    private val retries: Int = 0,
) : CodePromptExecutor {

    override suspend fun execute(prompt: Prompt): String {
        val profile = prompt.model.toProfileID()
        val id = LLMPromptID(prompt.id)
        val chat = prompt.toLLMChat()

        val attributes = getAttributes(prompt, tools = emptyList())
        logger.debug { "Executing LLM call (prompt: $prompt)" }
        val result = call(id, profile, chat, attributes)

        val text = result.text { it.content }
        logger.debug { "LLM response: $text" }
        return text
    }

    override suspend fun execute(prompt: Prompt, tools: List<ToolDescriptor>): List<Message.Response> {
        val profile = prompt.model.toProfileID()
        val id = LLMPromptID(prompt.id)
        val chat = prompt.toLLMChat()

        // Tool descriptors feed both the cache-point computation and a separate tools attribute on
        // the request.
        val attributes = getAttributes(prompt, tools)
            .plus(Attributes.build { tools(tools) })
        logger.debug { "Executing LLM call with tools (attributes: $attributes)" }
        val result = call(id, profile, chat, attributes)

        // When at least one tool-call chunk is present, any plain text chunks in the response are
        // dropped.
        val calls = result.filterIsInstance<LLMStreamToolCall>()
        val content = if (calls.isEmpty()) {
            listOf(Message.Assistant(result.text { it.content }))
        } else {
            var current: Message.Tool.Call? = null
            val result = mutableListOf<Message.Tool.Call>()

            for (part in calls) {
                // A part with both id and name opens a new call and flushes the previous one;
                // other parts are continuations whose content is appended. For example, parts (id,
                // name, "{\"a\"") then (null, null, ":1}") give one call with content {"a":1}.
                if (part.id != null && part.name != null) {
                    if (current != null) {
                        result.add(current!!)
                    }

                    // The id sent by the model is not kept; each call gets a fresh random id.
                    current = Message.Tool.Call(
                        id = randomToolId(),
                        tool = part.name!!,
                        content = part.content
                    )
                } else if (current != null) {
                    current = Message.Tool.Call(current!!.id, current!!.tool, current!!.content + part.content)
                } else {
                    // A continuation fragment before any opening part throws IllegalStateException
                    // through error.
                    error("Unexpected tool call part: $part\nCurrent: $current\nCollected calls: $result")
                }
            }

            // The last call has no following opening part to flush it, so it is added here.
            if (current != null) {
                result.add(current!!)
            }

            result.fixed()
        }

        logger.debug { "LLM response: $content" }
        return content
    }

    override suspend fun executeStreaming(prompt: Prompt): Flow<String> {
        val profile = prompt.model.toProfileID()
        val id = LLMPromptID(prompt.id)
        val chat = prompt.toLLMChat()

        // No cache points and no retry on this path, so a failed stream reaches the collector
        // directly.
        val attributes = prompt.params.default(default).toAttributes(prompt.model)
        logger.debug { "Executing streaming LLM call (prompt: $prompt)" }
        val response = client.llm().v8().chat(id, profile, chat, attributes)
        logger.debug { "Streaming LLM response: $response" }
        return response.map { it.content }
    }

    private suspend fun getAttributes(
        prompt: Prompt,
        tools: List<ToolDescriptor>,
    ): Attributes {
        val parameters = prompt.params.default(default)

        // Cache points are computed only when caching is configured; otherwise null is passed to
        // withCachePoints.
        val cacheKey = parameters.caching?.getCachePoints(prompt, tools.map { it.name })
        val attributes = parameters.toAttributes(prompt.model)
            .withCachePoints(cacheKey, prompt.model)

        return attributes
    }

    /**
     * The whole stream is collected inside the retry block, so a retry repeats the request from
     * the start; waits grow exponentially from a one-second base.
     */
    private suspend fun call(
        id: LLMPromptID,
        profile: LLMProfileID,
        chat: LLMChat,
        attributes: Attributes,
    ) = withRetry(
        maxRetries = retries,
        strategy = ClientRetryStrategy.exponential(interval = Duration.seconds(1)),
        predicate = {
            it is HTTPStatusException.TooManyRequests
                || it is IOException
                || it is ContinuousSSEException
        },
    ) {
        client.llm().v8().chat(id, profile, chat, attributes).toList()
    }

    // Repairs tool call arguments that came back empty or without a closing brace
    private fun List<Message.Tool.Call>.fixed() = map { call ->
        when {
            // Only the last character is checked: "{\"a\":1" becomes "{\"a\":1}", and empty
            // content becomes "{}".
            call.content.isEmpty() -> {
                logger.warning { "Tool call has empty content, replacing it with {}: $call" }
                Message.Tool.Call(call.id, call.tool, "{}")
            }

            !call.content.endsWith('}') -> {
                logger.warning { "Tool call content is not closed, appending }: $call" }
                Message.Tool.Call(call.id, call.tool, call.content + "}")
            }

            else -> call
        }
    }

    companion object {
        /**
         * The logger uses the name of the executor interface, not this class.
         */
        private val logger = LoggerFactory.create("ai.jetbrains.code.prompt.executor.CodePromptExecutor")

        /**
         * The id is "tool-" plus the base-36 form of a random non-negative long.
         */
        private fun randomToolId() = "tool-${Random.nextLong(0, Long.MAX_VALUE).toString(36)}"
    }
}
