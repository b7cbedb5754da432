/*
 * Sends prompts to an LLM through the gateway client's chat endpoint and turns the streamed reply
 * into plain text, assistant messages or tool calls. Both non-streaming variants go through call,
 * which retries with exponential backoff, logs and rethrows failures, and then folds the last
 * quota metadata into quota state guarded by a mutex. The tool-aware variant joins streamed
 * tool-call fragments into whole calls and patches their JSON content. The streaming variant skips
 * retries and cache points and returns a flow built from the raw response.
 */
package ai.jetbrains.code.prompt.executor.grazie

import ai.grazie.api.gateway.client.SuspendableAPIGatewayClient
import ai.grazie.client.common.retry.ClientRetryStrategy
import ai.grazie.client.common.retry.withRetry
import ai.grazie.code.agents.core.tools.ToolDescriptor
import ai.grazie.model.llm.chat.v5.LLMChat
import ai.grazie.model.llm.data.stream.LLMStreamData
import ai.grazie.model.llm.data.stream.LLMStreamQuotaMetaData
import ai.grazie.model.llm.data.stream.LLMStreamToolCall
import ai.grazie.model.llm.profile.LLMProfileID
import ai.grazie.model.llm.prompt.LLMPromptID
import ai.grazie.utils.text
import ai.grazie.utils.attributes.Attributes
import ai.grazie.utils.mpp.LoggerFactory
import ai.grazie.utils.mpp.time.Duration
import ai.jetbrains.code.prompt.dsl.Prompt
import ai.jetbrains.code.prompt.executor.grazie.cache.withCachePoints
import ai.jetbrains.code.prompt.executor.grazie.converters.toAttributes
import ai.jetbrains.code.prompt.executor.grazie.converters.toLLMChat
import ai.jetbrains.code.prompt.executor.grazie.converters.toProfileID
import ai.jetbrains.code.prompt.executor.model.CodePromptExecutor
import ai.jetbrains.code.prompt.executor.model.CodePromptExecutor.Quota
import ai.jetbrains.code.prompt.message.Message
import ai.jetbrains.code.prompt.params.LLMParams
import kotlin.math.max
import kotlin.random.Random
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Executes a plain Prompt using a Grazie SuspendableAPIGatewayClient.
 */
class GrazieCodePromptExecutor(
    internal val client: SuspendableAPIGatewayClient,
    private val default: LLMParams,
    private val retries: Int = 0,
) : CodePromptExecutor {

    /**
     * Guards every read and write of quota, because executions may run in parallel coroutines.
     */
    private val quotaLock = Mutex()
    /**
     * Stays null until some response carries quota metadata.
     */
    private var quota: Quota? = null

    /**
     * Hands out a copy taken under the lock, or null if no quota has been seen yet.
     */
    override suspend fun quota(): Quota? = quotaLock.withLock { quota?.copy() }

    override suspend fun execute(prompt: Prompt): String {
        val profile = prompt.model.toProfileID()
        val id = LLMPromptID(prompt.id)
        val chat = prompt.toLLMChat()
        // An empty tool list means cache points are computed without any tool names.
        val attributes = prompt.getAttributes(emptyList())

        logger.debug(GrazieCodePromptExecutorExecuteClosure2(prompt))

        val response: List<LLMStreamData> = call(id, profile, chat, attributes)
        val responseText = response.text(GrazieCodePromptExecutorExecuteResponseClosure)

        logger.debug(GrazieCodePromptExecutorExecuteClosure3(responseText))
        return responseText
    }

    override suspend fun execute(prompt: Prompt, tools: List<ToolDescriptor>): List<Message.Response> {
        val profile = prompt.model.toProfileID()
        val id = LLMPromptID(prompt.id)
        val chat = prompt.toLLMChat()
        // Merges the prompt's attributes with attributes built from the tool descriptors.
        val attributes = prompt.getAttributes(tools) + Attributes.build(GrazieCodePromptExecutorExecuteAttributesClosure(tools))

        logger.debug(GrazieCodePromptExecutorExecuteClosure5(attributes))

        val result: List<LLMStreamData> = call(id, profile, chat, attributes)

        // Streamed tool calls arrive in parts. A part with both id and name starts a new call, and
        // any other part extends the current one. For example, the parts (id, "f", "{\"a\"") and
        // (null, null, ":1}") become one call to f with content {"a":1}.
        val responses = with (result.filterIsInstance<LLMStreamToolCall>()) {
            if (isNotEmpty()) {
                mutableListOf<Message.Tool.Call>().apply {
                    var current: Message.Tool.Call? = null

                    for (call in this@with) {
                        if (call.id != null && call.name != null) {
                            current?.let { add(it) }
                            // The id sent by the stream is dropped and replaced by a freshly
                            // generated one.
                            current = Message.Tool.Call(id = randomToolId(), tool = call.name!!, content = call.content)
                        } else {
                            if (current != null) {
                                current = Message.Tool.Call(
                                    id = current.id,
                                    tool = current.tool,
                                    content = current.content + call.content
                                )
                            } else {
                                // A continuation part that comes before any starting part is
                                // rejected with an IllegalStateException.
                                error("Unexpected tool call part: $call\nCurrent: $current\nCollected calls: ${this@apply}")
                            }
                        }
                    }

                    // Flushes the last call, which the loop only adds when a later call starts.
                    current?.let { add(it) }
                }.fixed()
            } else {
                // With no tool-call parts, the whole reply becomes one assistant message.
                listOf(
                    Message.Assistant(
                        result.text(GrazieCodePromptExecutorExecuteResponseClosure2)
                    )
                )
            }
        }

        logger.debug(GrazieCodePromptExecutorExecuteClosure6(responses))
        return responses
    }

    override suspend fun executeStreaming(prompt: Prompt): Flow<String> {
        val profile = prompt.model.toProfileID()
        val id = LLMPromptID(prompt.id)
        val chat = prompt.toLLMChat()
        // Unlike the other variants, no cache points are attached here.
        val attributes = prompt.params.default(default).toAttributes(prompt.model)

        logger.debug(GrazieCodePromptExecutorExecuteStreamingClosure2(prompt))

        // No retry wrapper and no try/catch, so errors show up only while the flow is being
        // collected.
        val response: Flow<LLMStreamData> = client.llm().v8().chat(id, profile, chat, attributes)

        logger.debug(GrazieCodePromptExecutorExecuteStreamingClosure3(response))
        return GrazieCodePromptExecutorExecuteStreamingInlinedMapClosure(response, this)
    }

    // Internal

    private suspend fun Prompt.getAttributes(tools: List<ToolDescriptor>): Attributes {
        val params = params.default(default)
        // If the params have no caching settings, the points are null.
        val points = params.caching?.getCachePoints(this, tools.map(ToolDescriptor::name))
        return params.toAttributes(model).withCachePoints(points, model)
    }

    private suspend fun call(
        id: LLMPromptID,
        profile: LLMProfileID,
        chat: LLMChat,
        attributes: Attributes,
    ): List<LLMStreamData> = try {
        // With the default of 0 retries the action runs once; otherwise delays start from one
        // second and grow exponentially.
        withRetry(
            maxRetries = retries,
            ClientRetryStrategy.exponential(Duration.seconds(1)),
            predicate = GrazieCodePromptExecutorCallClosure2,
            action = GrazieCodePromptExecutorCallClosure3(client, id, profile, chat, attributes)
        )
    } catch (e: Throwable) {
        // Logs the request details and rethrows, so a failed call leaves the quota unchanged.
        logger.error(e, GrazieCodePromptExecutorCallClosure4(id, profile, chat, attributes))
        throw e
    }.also { responses: List<LLMStreamData> ->
        updateQuota(quota = responses.filterIsInstance<LLMStreamQuotaMetaData>().lastOrNull())
    }

    /**
     * A null argument leaves the state untouched. The first metadata is taken as is, while later
     * metadata adds its spent amount to the running total: spent 2 followed by spent 3 gives 5.
     * The maximum always comes from the newest metadata.
     */
    internal suspend fun updateQuota(quota: LLMStreamQuotaMetaData?) {
        quotaLock.withLock {
            if (quota != null) {
                val updated = this.quota.let { previous ->
                    if (previous == null) {
                        CodePromptExecutor.Quota(
                            quota.updated.current.amount.asDouble(),
                            quota.spent.amount.asDouble(),
                            quota.updated.maximum.amount.asDouble(),
                        )
                    } else {
                        Quota(
                            max(previous.spent, quota.updated.current.amount.asDouble()),
                            previous.spent + quota.spent.amount.asDouble(),
                            quota.updated.maximum.amount.asDouble(),
                        )
                    }
                }

                this.quota = updated
            }
        }
    }

    /**
     * Patches tool-call JSON that the stream left incomplete.
     */
    private fun List<Message.Tool.Call>.fixed(): List<Message.Tool.Call> = map { call ->
        when {
            // Empty arguments become an empty JSON object.
            call.content.isEmpty() -> {
                logger.warning(message = GrazieCodePromptExecutorFixedClosure1x1(call))
                Message.Tool.Call(call.id, call.tool, "{}")
            }

            // Only one closing brace is appended, so {"a":1 becomes {"a":1}, but content missing
            // two braces stays unbalanced.
            !call.content.endsWith('}') -> {
                logger.warning(message = GrazieCodePromptExecutorFixedClosure1x2(call))
                Message.Tool.Call(call.id, call.tool, call.content + "}")
            }

            else -> call
        }
    }

    companion object {
        /**
         * Logs under the executor interface's name, not under this class's name.
         */
        private val logger = LoggerFactory.create("ai.jetbrains.code.prompt.executor.CodePromptExecutor")

        /**
         * Produces "tool-" followed by a random non-negative long written in base 36.
         */
        private fun randomToolId(): String =
            Random.nextLong(0, Long.MAX_VALUE).toString(36)
                .let { "tool-$it" }
    }
}
