package ai.jetbrains.code.prompt.executor.clients.grazie.koog.v1

import ai.grazie.model.llm.data.stream.LLMStreamFinishReason
import ai.grazie.model.llm.data.stream.LLMStreamQuotaMetaData
import ai.grazie.model.llm.data.stream.LLMStreamUsageData
import ai.koog.agents.core.tools.ToolDescriptor
import ai.koog.prompt.Prompt
import ai.koog.prompt.executor.clients.LLMClientException
import ai.koog.prompt.llm.LLModel
import ai.koog.prompt.streaming.StreamFrame
import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow body of a streaming request to the LLM.
 *
 * Collects the raw streaming response and always finishes with one single [StreamFrame.End] frame
 * carrying the finish reason, usage and quota information.
 * Any failure other than cancellation is rethrown as [LLMClientException].
 *
 * @param client The [GrazieLLMClient] performing the request
 * @param prompt The [Prompt] to be sent to the LLM for execution
 * @param model The [LLModel] to use for execution
 * @param tools The list of [ToolDescriptor]s of all possible tools
 */
internal class GrazieLLMClientExecuteStreamingClosure(
    private val client: GrazieLLMClient,
    private val prompt: Prompt,
    private val model: LLModel,
    private val tools: List<ToolDescriptor>,
) : suspend (FlowCollector<StreamFrame>) -> Unit {

    override suspend fun invoke(flow: FlowCollector<StreamFrame>) {
        val response = client.callStreaming(
            prompt = prompt,
            model = model,
            tools = tools,
        )

        // Text and tool-call chunks accumulate here between frames, and the collector flushes them
        // through flushText and flushTools.
        val textBuffer = GrazieLLMClient.TextBuffer()
        val toolCallBuffer = GrazieLLMClient.ToolCallBuffer()
        // These are filled in while the response is collected and read once afterwards for the End
        // frame; each stays null if the stream never reports it.
        val usage = Ref.ObjectRef<LLMStreamUsageData?>()
        val finishReason = Ref.ObjectRef<LLMStreamFinishReason?>()
        val grazieQuota = Ref.ObjectRef<LLMStreamQuotaMetaData?>()

        try {
            response.collect(
                GrazieLLMClientExecuteStreamingCollector(
                    flow,
                    textBuffer,
                    toolCallBuffer,
                    usage,
                    finishReason,
                    client,
                    grazieQuota,
                )
            )

            // Always end the stream with End
            flow.emit(
                StreamFrame.End(
                    finishReason = finishReason.element?.value,
                    metaInfo = client.createResponseMetaInfo(usage.element, grazieQuota.element),
                )
            )
        } catch (e: CancellationException) {
            // Cancellation must pass through unchanged so coroutine cancellation keeps working;
            // otherwise the generic handler below would wrap it as a client failure.
            throw e
        } catch (e: Exception) {
            // Every other failure, including one thrown while emitting End, reaches the caller as
            // LLMClientException tagged with the client name.
            throw LLMClientException(client.clientName, e.message, e)
        }
    }
}

internal suspend fun flushText(
    textBuffer: GrazieLLMClient.TextBuffer,
    flow: FlowCollector<StreamFrame>,
) {
    // An empty buffer flushes to null, so no empty TextComplete frame is emitted.
    textBuffer.flush()?.also { flow.emit(StreamFrame.TextComplete(it)) }
}

internal suspend fun flushTools(
    toolCallBuffer: GrazieLLMClient.ToolCallBuffer,
    flow: FlowCollector<StreamFrame>,
) {
    // Same rule as flushText: nothing is emitted when no tool call has been buffered.
    toolCallBuffer.flush()?.also { flow.emit(it.toStreamFrame()) }
}
