package ai.jetbrains.code.prompt.executor.clients.grazie.koog.v1

import ai.grazie.api.gateway.client.SuspendableAPIGatewayClient
import ai.grazie.model.llm.chat.caching.LLMCachePoint
import ai.grazie.model.llm.chat.caching.LLMCachePoints
import ai.grazie.model.llm.data.stream.LLMStreamData
import ai.grazie.model.llm.data.stream.LLMStreamFinishMetaData
import ai.grazie.model.llm.data.stream.LLMStreamFinishReason
import ai.grazie.model.llm.data.stream.LLMStreamMetaData
import ai.grazie.model.llm.data.stream.LLMStreamQuotaMetaData
import ai.grazie.model.llm.data.stream.LLMStreamReasoningData
import ai.grazie.model.llm.data.stream.LLMStreamText
import ai.grazie.model.llm.data.stream.LLMStreamToolCall
import ai.grazie.model.llm.data.stream.LLMStreamUsageData
import ai.grazie.model.llm.parameters.LLMParameters
import ai.grazie.model.llm.prompt.LLMPromptID
import ai.grazie.quota.Quota.QuotaDetails
import ai.grazie.utils.attributes.Attributes
import ai.grazie.utils.json.JSON
import ai.grazie.utils.mpp.money.Credit
import ai.jetbrains.code.prompt.executor.clients.grazie.koog.v1.converters.toAttributes
import ai.jetbrains.code.prompt.executor.clients.grazie.koog.v1.converters.toLLMChat
import ai.jetbrains.code.prompt.executor.clients.grazie.koog.v1.converters.toLLMProfileID
import ai.jetbrains.code.prompt.executor.clients.grazie.koog.v1.converters.toLLMTool
import ai.jetbrains.code.prompt.executor.clients.grazie.koog.v1.llmcache.CachePoints
import ai.jetbrains.code.prompt.executor.clients.grazie.koog.v1.llmcache.NonePromptCachingStrategy
import ai.jetbrains.code.prompt.executor.clients.grazie.koog.v1.llmcache.PromptCachingStrategy
import ai.jetbrains.code.prompt.llm.v1.GrazieLLMProvider
import ai.koog.agents.core.tools.ToolDescriptor
import ai.koog.prompt.Prompt
import ai.koog.prompt.dsl.ModerationResult
import ai.koog.prompt.executor.clients.LLMClient
import ai.koog.prompt.executor.clients.LLMClientException
import ai.koog.prompt.llm.LLMCapability
import ai.koog.prompt.llm.LLMProvider
import ai.koog.prompt.llm.LLModel
import ai.koog.prompt.message.Message
import ai.koog.prompt.message.MessagePart
import ai.koog.prompt.message.ResponseMetaInfo
import ai.koog.prompt.params.LLMParams
import ai.koog.prompt.streaming.StreamFrame
import ai.koog.utils.time.KoogClock

import io.github.oshai.kotlinlogging.KotlinLogging

import java.util.concurrent.CancellationException

import kotlin.math.max

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * Koog LLM Client implementation for JetBrains AI Platform (Grazie).
 *
 * This client supports both regular and streaming chat completions through the JetBrains AI Platform.
 * It implements tool calling, thinking/reasoning output and prompt caching.
 *
 * @param client The SuspendableAPIGatewayClient instance configured for Grazie
 * @param default Default parameters for LLM requests
 * @param cachingStrategy Strategy to use for prompt caching
 *
 * @see LLMClient Base class defining the contract for all Koog LLM clients.
 * @see GrazieLLMProvider LLM provider identifier.
 *
 */
public class GrazieLLMClient(
    private val client: SuspendableAPIGatewayClient,
    private val default: LLMParams = LLMParams(),
    private val cachingStrategy: PromptCachingStrategy = NonePromptCachingStrategy,
) : LLMClient() {
    /**
     * The name of the client for logging and debugging purposes.
     */
    override val clientName: String = "GrazieLLMClient"

    /**
     * This guards quota, which may be written from several concurrent requests sharing this
     * client.
     */
    private val quotaLock = Mutex()
    private var quota: Quota? = null

    /**
     * Returns a copy taken under the lock, so callers see a consistent snapshot of all fields. The
     * result is null until the first quota frame arrives.
     */
    public suspend fun quota(): Quota? = quotaLock.withLock { quota?.copy() }

    public data class Quota(
        val current: Double,
        val spent: Double = 0.0,
        val max: Double,
        val topUp: QuotaDetails? = null,
    )

    /**
     * Executes a regular (non-streaming) chat completion request to the JetBrains AI Platform.
     *
     * This method sends a prompt with optional tool definitions to the LLM and returns the complete
     * response message. It handles both text responses and tool calls from the assistant.
     *
     * @param prompt The complete prompt containing conversation history and user message
     * @param model The LLM model to use for generation
     * @param tools List of available tools that the LLM can invoke
     * @return An Assistant message containing the LLM's response
     * @throws LLMClientException If the request or the processing of its response fails
     */
    override suspend fun execute(
        prompt: Prompt,
        model: LLModel,
        tools: List<ToolDescriptor>,
    ): Message.Assistant {
        fun flushText(
            textBuffer: TextBuffer,
            parts: MutableList<MessagePart.ResponsePart>,
        ) {
            textBuffer.flush()?.let { parts.add(MessagePart.Text(it)) }
        }

        fun flushTools(
            toolCallBuffer: ToolCallBuffer,
            parts: MutableList<MessagePart.ResponsePart>,
        ) {
            toolCallBuffer.flush()?.let { parts.add(it.toMessagePart()) }
        }

        /**
         * The whole response is collected into a list before any processing, so this method
         * returns only after the stream has completed.
         */
        val response = call(prompt, model, tools)
        val parts = mutableListOf<MessagePart.ResponsePart>()
        var quotaMetaData: LLMStreamQuotaMetaData? = null
        var usageData: LLMStreamUsageData? = null
        var finishReason: LLMStreamFinishReason? = null

        val textBuffer = TextBuffer()
        val toolCallBuffer = ToolCallBuffer()

        try {
            response.forEach { frame ->
                when (frame) {
                    is LLMStreamText -> {
                        // A text frame closes any pending tool call first, so parts keep the order
                        // in which they arrived from the stream.
                        flushTools(toolCallBuffer, parts)
                        textBuffer.append(frame.content)
                    }
                    is LLMStreamToolCall -> {
                        // Text is flushed before a tool call so the two never merge, and an
                        // emitted part always precedes the part that follows it.
                        flushText(textBuffer, parts)
                        // Only a newly started call returns the previous one. Continuation frames
                        // return null and add nothing here.
                        toolCallBuffer.append(frame)?.toMessagePart()?.let(parts::add)
                    }
                    is LLMStreamReasoningData -> {
                        flushText(textBuffer, parts)
                        flushTools(toolCallBuffer, parts)
                        // Reasoning is never buffered: each frame becomes its own part, after any
                        // pending text or tool call has been flushed.
                        parts.add(MessagePart.Reasoning(frame.content, frame.summary.map { it.text }, frame.encryptedContent, frame.id))
                    }
                    is LLMStreamUsageData -> {
                        flushText(textBuffer, parts)
                        flushTools(toolCallBuffer, parts)
                        usageData = frame
                    }
                    is LLMStreamFinishMetaData -> {
                        flushText(textBuffer, parts)
                        flushTools(toolCallBuffer, parts)
                        finishReason = frame.reason
                    }
                    is LLMStreamQuotaMetaData -> {
                        flushText(textBuffer, parts)
                        flushTools(toolCallBuffer, parts)
                        updateQuota(frame)
                        quotaMetaData = frame
                    }
                    else -> {
                        // Unknown frames still flush the buffers, so the final text or tool call
                        // is committed even when the trailing frame is of an unhandled type.
                        flushText(textBuffer, parts)
                        flushTools(toolCallBuffer, parts)
                        logger.debug { "Skipped $frame" }
                    }
                }
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            throw LLMClientException(clientName, e.message, e)
        }

        flushText(textBuffer, parts)
        flushTools(toolCallBuffer, parts)

        /**
         * finishReason stays null if the stream carried no finish frame. Metadata is built from
         * whichever usage and quota frames arrived last.
         */
        return Message.Assistant(
            parts,
            createResponseMetaInfo(usageData, quotaMetaData),
            finishReason?.value
        )
    }

    internal class TextBuffer {
        private var buffer: StringBuilder? = null

        fun append(frame: String) {
            val buffer = this.buffer ?: StringBuilder().also { this.buffer = it }
            buffer.append(frame)
        }

        fun flush(): String? {
            val result = buffer?.toString()
            buffer = null
            return result
        }
    }

    internal class ToolCallBuffer {
        data class ToolCall(
            val id: String,
            val tool: String,
            val content: StringBuilder,
        ) {
            fun toMessagePart(): MessagePart.Tool.Call {
                val result = content.toString()
                // Arguments that stream as empty or whitespace become "{}", so consumers always
                // get a JSON object to parse.
                return MessagePart.Tool.Call(id, tool, result.ifBlank { "{}" })
            }

            fun toStreamFrame(): StreamFrame.ToolCallComplete {
                val result = content.toString()
                return StreamFrame.ToolCallComplete(id, tool, result.ifBlank { "{}" })
            }
        }

        private var buffer: ToolCall? = null

        fun append(frame: LLMStreamToolCall): ToolCall? {
            return if (frame.id != null && frame.name != null) {
                val result = buffer
                // A frame carrying both id and name opens a new call. The previous buffered call
                // is returned so the caller can emit it, and its content seeds the new buffer's
                // arguments.
                buffer = ToolCall(frame.id!!, frame.name!!, StringBuilder(frame.content))
                result
            } else {
                // A continuation frame (no id or name) is only valid while a call is open. A bare
                // fragment with nothing buffered throws, and the caller wraps that in
                // LLMClientException.
                val buffer = buffer ?: error("Unexpected tool call frame: $frame\nCurrent: ${buffer}")
                buffer.content.append(frame.content)
                null
            }
        }

        fun flush(): ToolCall? {
            val result = buffer
            if (buffer != null) {
                buffer = null
            }
            return result
        }
    }

    /**
     * Executes a streaming chat completion request to the JetBrains AI Platform.
     *
     * This method returns a Flow that emits response frames as they arrive from the API,
     * allowing for real-time processing of LLM responses. Content, tool call and finish frames are emitted during the processing.
     *
     * @param prompt The complete prompt containing conversation history and user message
     * @param model The LLM model to use for generation
     * @param tools List of available tools that the LLM can invoke
     * @return Flow of StreamFrame objects representing the streaming response
     */
    override fun executeStreaming(
        prompt: Prompt,
        model: LLModel,
        tools: List<ToolDescriptor>,
    ): Flow<StreamFrame> = flow(GrazieLLMClientExecuteStreamingClosure(this, prompt, model, tools))

    /**
     * Moderation is not supported by this client.
     *
     * @param prompt The user message and context to be checked by the moderation system.
     * @param model The model configuration to be used for the moderation request.
     * @throws UnsupportedOperationException Always thrown.
     */
    override suspend fun moderate(
        prompt: Prompt,
        model: LLModel,
    ): ModerationResult {
        throw UnsupportedOperationException("Moderation is not supported Grazie.")
    }

    /**
     * Retrieves the LLM provider associated with the client.
     *
     * This is used to distinguish between different LLM providers like
     * OpenAI, Anthropic, Bedrock, etc.
     */
    override fun llmProvider(): LLMProvider {
        return GrazieLLMProvider
    }

    /**
     * This client holds no resources of its own to close.
     */
    override fun close() {
    }

    private suspend fun call(prompt: Prompt, model: LLModel, tools: List<ToolDescriptor>): List<LLMStreamData> {
        val profile = model.toLLMProfileID()
        val id = LLMPromptID(prompt.id)
        val chat = prompt.toLLMChat()
        val attributes = getAttributes(prompt, model, tools) + getToolArgs(tools)

        try {
            logger.debug { "Executing prompt: $prompt" }

            // toList suspends until the server finishes streaming. Failures during the call or the
            // collection are wrapped along with the prompt ID, profile, chat and attributes.
            return client.llm().v8().chat(
                promptID = id,
                profileID = profile,
                chat = chat,
                attributes = attributes,
            ).toList()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            throw LLMClientException(clientName, "Failed to call LLM with $id and profile $profile and $chat and $attributes", e)
        }
    }

    internal suspend fun callStreaming(prompt: Prompt, model: LLModel, tools: List<ToolDescriptor>): Flow<LLMStreamData> {
        val profile = model.toLLMProfileID()
        val id = LLMPromptID(prompt.id)
        val chat = prompt.toLLMChat()
        val attributes = getAttributes(prompt, model, tools) + getToolArgs(tools)

        logger.debug { "Executing prompt: $prompt" }

        // The flow is returned uncollected. Errors surface when executeStreaming collects it, and
        // they are wrapped there rather than here.
        return client.llm().v8().chat(
            promptID = id,
            profileID = profile,
            chat = chat,
            attributes = attributes,
        )
    }

    private suspend fun getAttributes(prompt: Prompt, model: LLModel, tools: List<ToolDescriptor>): Attributes {
        // Prompt-level parameters take precedence, and the client's defaults fill in whatever the
        // prompt leaves unset.
        val params = prompt.params.default(default)
        val toolsNames = tools.map { it.name }
        val cachePoints = cachingStrategy.getCachePoints(prompt, toolsNames)

        return params.toAttributes(model).withCachePoints(cachePoints, model)
    }

    private fun Attributes.withCachePoints(cachePoints: CachePoints?, model: LLModel): Attributes {
        // Cache points are attached only when the strategy yields some and the model declares
        // PromptCaching. Otherwise the attributes are returned unchanged.
        return if (cachePoints != null && model.supports(LLMCapability.PromptCaching)) {
            val points = LLMCachePoints(
                system = emptyList(),
                messages = cachePoints.messages.map { LLMCachePoint(it) },
                tools = cachePoints.tools.map { LLMCachePoint(it) },
            )
            val json = JSON.Default.string(points)
            this.put(LLMParameters.cachePoints, Attributes.Value.Json(json))
        } else {
            this
        }
    }

    /**
     * The mutex serialises concurrent execute and executeStreaming calls that update the shared
     * quota. A null argument leaves the stored quota unchanged.
     */
    internal suspend fun updateQuota(quota: LLMStreamQuotaMetaData?) {
        quotaLock.withLock {
            if (quota != null) {
                this.quota = Quota(
                    current = max(this.quota?.spent ?: -1.0, quota.updated.current.amount.asDouble()),
                    spent = (this.quota?.spent ?: 0.0) + quota.spent.amount.asDouble(),
                    max = quota.updated.maximum.amount.asDouble(),
                    topUp = quota.updated.topUpQuota,
                )
            }
        }
    }

    private fun getToolArgs(tools: List<ToolDescriptor>): Attributes = Attributes.build {
        // With no tools, nothing is added, so the tools attribute is omitted rather than sent as
        // an empty list.
        tools.takeIf { it.isNotEmpty() }?.let { tool ->
            val llmTools = tool.map { it.toLLMTool() }
            json(LLMParameters.tools.fqdn, JSON.Default.string(llmTools))
        }
    }

    internal fun createResponseMetaInfo(usageData: LLMStreamUsageData?, quotaMetaData: LLMStreamQuotaMetaData?) : ResponseMetaInfo {
        // The extension is an empty JSON object when no quota frame arrived. Otherwise it holds
        // the updated quota and the spent credit, each as an encoded JSON string.
        val quotaPayload = buildJsonObject {
            quotaMetaData?.let {
                put(UPDATED_QUOTA_KEY, Json.encodeToString(ai.grazie.quota.Quota.serializer(), it.updated))
                put(SPENT_CREDIT_KEY, Json.encodeToString(Credit.serializer(), it.spent))
            }
        }

        return ResponseMetaInfo.create(
            KoogClock.System,
            totalTokensCount = usageData?.let { it.inputTokens + it.outputTokens + (it.thinkingTokens ?: 0) },
            inputTokensCount = usageData?.inputTokens,
            outputTokensCount = usageData?.outputTokens,
            metadata = JsonObject(quotaPayload)
        )
    }

    internal companion object {
        @Deprecated("")
        const val UPDATED_QUOTA_KEY: String = "UPDATED_QUOTA_CREDIT"

        @Deprecated("")
        const val SPENT_CREDIT_KEY: String = "GRAZIE_SPENT_CREDIT"

        internal val logger = KotlinLogging.logger {}
    }
}
